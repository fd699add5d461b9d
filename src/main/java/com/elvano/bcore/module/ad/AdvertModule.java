/*
 * Plugs the ad feature into the core module system by subclassing BCoreModule and delegating each
 * callback to the single AdvertHandler. When the handler reports that no plugin could be created
 * during attachBaseContext, the module registers itself as forbidden under the name "advert".
 * callFunction lets callers reach handler methods by name through ClassUtils.
 */
package com.elvano.bcore.module.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

/**
 * 广告模块<br>
 *
 *
 */
public class AdvertModule extends BCoreModule {

    /**
     * 持有者
     *
     *
     */
    private static class InstanceImpl {
        private static final AdvertModule mInstance = new AdvertModule();
    }

    /**
     * Private so that only the holder's instance exists.
     */
    private AdvertModule() {
    }

    /**
     * 获取实例<br>
     * 示例:getInstance();
     *
     * @return
     */
    public static AdvertModule getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public void attachBaseContext(Application app, Context base, String json) {
        BCoreLog.d("attachBaseContext");
        // A false result means no ad plugin class was found; the module is then marked forbidden
        // by its own name.
        boolean isSuccess = AdvertHandler.getInstance().attachBaseContext(app, base, json);
        if (!isSuccess) {
            BCoreLog.w("advert module init failed");
            BCoreModuleManager.getInstance().setModuleForbid(getModuleName());
        }
    }

    @Override
    public void appOnCreate(Context context) {
        BCoreLog.d("appOnCreate");
        AdvertHandler.getInstance().appOnCreate(context);
    }

    /**
     * 初始化<br>
     */
    @Override
    public void init(Activity activity, Map<String, String> args, OnModuleListener onModuleListener) {
        // The base class handles the shared arguments first; only the activity and listener are
        // passed on to the handler.
        super.init(activity, args, onModuleListener);
        BCoreLog.d("init");
        AdvertHandler.getInstance().init(activity, onModuleListener);
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> params) {
        BCoreLog.d("callFunction");
        // Hands the handler, the "advert" name, the requested function name and the params to
        // ClassUtils.invoke and returns its result, which can reach public handler methods such as
        // track, open or getRecommendLink.
        return ClassUtils.invoke(AdvertHandler.getInstance(), "advert", functionName, params);
    }

    /**
     * 切换到前台调用<br>
     */
    @Override
    public void onStart() {
        BCoreLog.d("onStart");
        AdvertHandler.getInstance().onStart();
    }

    /**
     * 切换到后台时调用<br>
     */
    @Override
    public void onStop() {
        BCoreLog.d("onStop");
        AdvertHandler.getInstance().onStop();
    }

    /**
     * 从后台切换回前台调用<br>
     */
    @Override
    public void onResume() {
        BCoreLog.d("onResume");
        AdvertHandler.getInstance().onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BCoreLog.d("onActivityResult");
        AdvertHandler.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 从前台切换回后台调用<br>
     */
    @Override
    public void onPause() {
        BCoreLog.d("onPause");
        AdvertHandler.getInstance().onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        BCoreLog.d("onNewIntent");
        AdvertHandler.getInstance().onNewIntent(intent);
    }

    @Override
    public String getModuleName() {
        // The same name is used for the forbid entry and the callFunction dispatch.
        return "advert";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.3";
    }
}
