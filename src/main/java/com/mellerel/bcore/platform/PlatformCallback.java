/*
 * Singleton that reports the platform's init outcome to the game. It builds a JSON object of code
 * and msg and passes it to the listener held by PlatformModule, under that module's name and the
 * function name init.
 */
package com.mellerel.bcore.platform;

import com.elvano.bcore.base.BCoreLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台结果回调给游戏(平台模块的监听)<br>
 */
public class PlatformCallback {

    private static final PlatformCallback mInstance = new PlatformCallback();

    public static PlatformCallback getInstance() {
        return mInstance;
    }

    /**
     * 初始化结果: {"code":code,"msg":msg}, code 1为成功
     */
    public void initResult(String msg, int code) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            // A null msg removes the key, so the result then holds only code.
            result.put("msg", msg);
        } catch (JSONException ignored) {
        }
        BCoreLog.d("initResult " + result);
        // PlatformModule.init must have run first so that a listener is set.
        PlatformModule.getInstance().getModuleListener()
                .onModuleResult(PlatformModule.getInstance().getModuleName(), "init", result.toString());
    }
}
