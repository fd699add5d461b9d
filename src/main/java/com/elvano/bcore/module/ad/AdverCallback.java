/*
 * Wraps an advert result as a JSON object with code, msg and data, logs it, and hands the string
 * to the listener held by the AdvertModule singleton, tagged with that module's name and the given
 * function name.
 */
package com.elvano.bcore.module.ad;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.OnModuleListener;

import org.json.JSONObject;

/**
 * 广告模块回调给游戏: 结果经AdvertModule的监听交给游戏<br>
 * result: {"code":code,"msg":msg,"data":data}
 */
public class AdverCallback {

    /**
     * @param funcName 功能名, 如getRecommendLink、deeplinkSpread
     * @param code     1成功, -1失败
     * @param msg      说明
     * @param data     结果数据(String或JSONObject)
     */
    public static void extraResult(String funcName, int code, String msg, Object data) {
        OnModuleListener listener = AdvertModule.getInstance().getModuleListener();
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", msg);
            result.put("data", data);
        } catch (Exception e) {
            // If a put fails, the partly filled object is still logged and sent.
            BCoreLog.w("advert result failed: " + e);
        }
        BCoreLog.d("advert result " + funcName + ": " + result);
        // With no listener registered, the result is only logged.
        if (listener != null) {
            listener.onModuleResult(AdvertModule.getInstance().getModuleName(), funcName, result.toString());
        }
    }
}
