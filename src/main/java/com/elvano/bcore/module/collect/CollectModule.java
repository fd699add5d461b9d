/*
 * Connects the collect module to the host framework. attachBaseContext reads app_id from the
 * config JSON; init starts reporting at once in overseas builds, and elsewhere reporting waits for
 * a checkPAStatus callback with code 1. isReport allows reporting to start only once through these
 * two paths; a later login callback with no stored fingerprint id runs checkToken(false), which
 * sends one report without the retry limit. Other calls go by function name to the CollectHandler
 * singleton, and onDestroy releases its battery receiver.
 */
package com.elvano.bcore.module.collect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.collect.utils.DeviceInfoUtil;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述： 采集模块主类
 **/

public class CollectModule extends BCoreModule {

    private String appId;

    public static final CollectModule getInstance() {
        return CollectModule.InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final CollectModule mInstance = new CollectModule();
    }

    /**
     * Shared by init and the consent callback, so whichever runs first starts reporting and the
     * other returns.
     */
    private boolean isReport = false;

    /**
     * 1.采集信息上报
     * 2.采集信息更新
     * 3.指纹ID获取，并保存至本地
     * 4.获取当前的Client ID
     */
    @Override
    public void attachBaseContext(Application application, Context context, String json) {
        BCoreLog.e("DeviceInfo attachBaseContext==");
        BCoreLog.d("attachBaseContext" + json);

        try {
            // Path is sdk_list[0].extr.app_id; only the first list entry is read, and any missing
            // key throws, leaving appId null for the later report.
            JSONObject config = new JSONObject(json);
            JSONArray sdkList = config.getJSONArray("sdk_list");
            JSONObject sdk = sdkList.getJSONObject(0);
            JSONObject extr = sdk.getJSONObject("extr");

            appId = extr.getString("app_id");

            BCoreLog.d("DeviceInfo appId==" + appId);
        } catch (JSONException e) {
            BCoreLog.d("DeviceInfo 获取参数失败");
            e.printStackTrace();
        }
    }


    @Override
    public void appOnCreate(Context context) {
        BCoreLog.d("appOnCreate");
    }


    @Override
    public Object callFunction(String funcName, Map<String, Object> args) {
        BCoreLog.d("DeviceInfo:callFunction|" + "方法名为：" + funcName);

        // Passes the handler singleton, this module's name, the function name and args to
        // ClassUtils.invoke.
        return ClassUtils.invoke(CollectHandler.getInstance(), getModuleName(), funcName, args);
    }

    @Override
    public void init(Activity activity, Map<String, String> args, OnModuleListener listener) {
        super.init(activity, args, listener);

        // Domestic builds start nothing here and wait for the consent callback.
        if (BCoreUrls.getInstance().isForeign()) {
            BCoreLog.d("DeviceInfo 海外无需判断隐私合规，直接开始初始化");
            if (isReport) {
                BCoreLog.d("DeviceInfo 已调用一次上报，防止重复调用");
                return;
            } else {
                isReport = true;
            }
            CollectHandler.getInstance().report(appId);
        }
    }

    @Override
    public void onModuleCallback(String fun, String data) {
        super.onModuleCallback(fun, data);

        BCoreLog.d("DeviceInfo onModuleCallback funcName:" + fun + ",result:" + data);
        switch (fun) {
            case "checkPAStatus":
                try {
                    JSONObject rt = new JSONObject(data);
                    int code = rt.getInt("code");
                    // Only code 1 counts as consent; any other value is logged and nothing starts.
                    if (code == 1) {
                        BCoreLog.d("DeviceInfo onModuleCallback  隐私合规通过，开始初始化");
                        if (isReport) {
                            BCoreLog.d("DeviceInfo 已调用一次上报，防止重复调用");
                            return;
                        } else {
                            isReport = true;
                        }
                        CollectHandler.getInstance().report(appId);
                    } else {
                        BCoreLog.d("DeviceInfo onModuleCallback 不同意隐私合规。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BCoreLog.d("DeviceInfo onModuleCallback 隐私合规报错了");
                }
                break;
            case "login":
                //设备指纹为空时，重新上报一次
                try {
                    BCoreLog.d("DeviceInfo onModuleCallback FUNC_LOGIN");
                    String fpId = DeviceInfoUtil.getFingerprintId(mActivity);

                    // Only an empty fingerprint id triggers a new report.
                    if (TextUtils.isEmpty(fpId)) {
                        BCoreLog.d("登录成功后设备指纹为空，重新上报数据");
                        // false sends one report per message, without the three-attempt retry of
                        // the first start.
                        CollectHandler.getInstance().checkToken(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BCoreLog.d("DeviceInfo onModuleCallback 登录回调报错");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CollectHandler.getInstance().onDestroy();
    }

    @Override
    public String getModuleName() {
        return CollectConstants.MODULE_NAME;
    }

    @Override
    public String getModuleVersion() {
        return CollectConstants.MODULE_VERSION;
    }
}
