/*
 * Configures the xsdk module: attachBaseContext pulls appid and appkey from the first entry of
 * sdk_list, init starts XSDKHandler with them, and callFunction dispatches named calls to that
 * handler. A failed config parse turns both init and callFunction into no-ops.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSDKModule extends BCoreModule {

    /**
     * Starts true and only becomes false on a config parse error; nothing here sets it back.
     */
    private boolean isInitSuccess = true;
    private String appId;
    private String appKey;

    private static class InstanceImpl {
        private static final XSDKModule mInstance = new XSDKModule();
    }

    private XSDKModule() {
    }

    public static XSDKModule getInstance() {
        return InstanceImpl.mInstance;
    }


    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        BCoreLog.d("XSDKModule:attachBaseContext|config为：" + config);
        try {
            JSONObject jsonObject = new JSONObject(config);
            // Expected shape is {"sdk_list":[{"extr":{"appid":...,"appkey":...}}]}; only index 0
            // is read, and an empty list or a missing key throws JSONException.
            JSONArray paramsJsons = jsonObject.getJSONArray("sdk_list");
            JSONObject itemPluginJson = paramsJsons.getJSONObject(0);
            JSONObject xsdkParamsJson = itemPluginJson.getJSONObject("extr");
            appId = xsdkParamsJson.getString("appid");
            appKey = xsdkParamsJson.getString("appkey");
        } catch (JSONException e) {
            isInitSuccess = false;
            BCoreLog.d("XSDKModule:attachBaseContext|获取参数失败");
            e.printStackTrace();
        }
    }

    @Override
    public void init(Activity activity, Map<String, String> config, OnModuleListener listener) {
        BCoreLog.d("XSDKModule:init");
        super.init(activity, config, listener);
        // super.init still runs before this early return, even when the handler is not started.
        if (!isInitSuccess) {
            return;
        }
        XSDKHandler.getInstance().init(appId, appKey, activity);
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> params) {
        BCoreLog.d("XSDKModule:callFunction|方法名为：" + functionName);
        // With a bad config every call returns null, which a caller cannot tell apart from a
        // handler call that itself returned null.
        if (!isInitSuccess) {
            return null;
        }
        // The handler, the module name and the call are handed to ClassUtils.invoke, whose result
        // is returned as is.
        return ClassUtils.invoke(XSDKHandler.getInstance(), "xsdk", functionName, params);
    }

    @Override
    public String getModuleName() {
        return "xsdk";
    }

    @Override
    public String getModuleVersion() {
        return "1.1.5";
    }
}
