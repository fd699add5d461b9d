/*
 * Module registered under the name elvano with version 1.0.0. init lets the base class record the
 * activity, args and listener before handing off to PlatformHandler, and function calls are passed
 * on unchanged to the config module.
 */
package com.mellerel.bcore.platform;

import android.app.Activity;

import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.config.ConfigModule;

import java.util.Map;

/**
 * 平台模块(elvano): getValue按key取配置; 初始化时先经过隐私协议(PlatformHandler)<br>
 */
public class PlatformModule extends BCoreModule {

    private static final PlatformModule mInstance = new PlatformModule();

    public static PlatformModule getInstance() {
        return mInstance;
    }

    @Override
    public void init(Activity activity, Map<String, String> args, OnModuleListener listener) {
        // super runs first so that the listener already exists when PlatformCallback reports init.
        super.init(activity, args, listener);
        PlatformHandler.getInstance().init(activity);
    }

    /**
     * Every function name is forwarded, not only getValue, and the caller gets whatever the config
     * module returns.
     */
    @Override
    public Object callFunction(String functionName, Map<String, Object> params) {
        // getValue answers from the app's SDK config, as the config module does
        return ConfigModule.getInstance().callFunction(functionName, params);
    }

    @Override
    public String getModuleName() {
        return "elvano";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.0";
    }
}
