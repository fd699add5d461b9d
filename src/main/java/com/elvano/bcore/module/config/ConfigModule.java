/*
 * Config module for the BCore framework. attachBaseContext parses the JSON it is given into
 * ConfigHandler, and callFunction answers getValue by looking up the key param there. Every other
 * function name returns null.
 */
package com.elvano.bcore.module.config;

import android.app.Application;
import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.utils.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置模块: getValue按key取配置<br>
 */
public class ConfigModule extends BCoreModule {

    private static final ConfigModule mInstance = new ConfigModule();

    public static ConfigModule getInstance() {
        return mInstance;
    }

    @Override
    public void attachBaseContext(Application app, Context base, String json) {
        try {
            ConfigHandler.getInstance().setConfig(new JSONObject(json));
        } catch (JSONException e) {
            // On a parse error the previous configuration stays; at startup that is the empty
            // object, so every getValue then returns an empty string.
            BCoreLog.w("config parse failed: " + e.getMessage());
        }
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> params) {
        if ("getValue".equals(functionName)) {
            // A missing key param becomes an empty key through StringUtil.toString.
            return ConfigHandler.getInstance().getConfigInfo(StringUtil.toString(params.get("key")), "");
        }
        return null;
    }

    @Override
    public String getModuleName() {
        return "config";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.0";
    }
}
