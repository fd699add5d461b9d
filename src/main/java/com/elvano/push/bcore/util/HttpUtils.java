/*
 * Builds and posts the two reports that the push code sends to a collection server: a device token
 * binding ("SetToken") and a message read ("MessageRead"). Each request is a JSON array holding
 * one object with the app id, the user id from YZUserManager, a fixed tag, the event name, a
 * strategy id and a sign made from the app id and key. flavour picks one of two hosts, and the
 * server's answer is only logged.
 */
package com.elvano.push.bcore.util;

import android.content.Context;

import com.elvano.push.bcore.callback.SimpleHttpCallback;
import com.elvano.push.bcore.config.YZRequestConfig;
import com.elvano.push.bcore.entity.HttpBaseResEntity;
import com.elvano.push.bcore.manager.YZUserManager;
import com.elvano.pushUtils.http.OkhttpHelper;
import com.elvano.pushUtils.utils.EncryptionUtils;
import com.elvano.pushUtils.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * 发送设备token到后端服务器
     */
    public static void sendBindHttp(Context context, YZRequestConfig config, String token, String strategyId, int flavour) {
        // The body is an array that holds this single object.
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("app_id", config.getAppid());//必传
            // The user id stays null until bindUser sets it. With org.json, putting a null value
            // leaves the key out.
            object.put("user_id", YZUserManager.getInstance().getUserId());//必传-需要接收推送消息的用户ID
            object.put("game_id", config.getGameid());//必传-为该游戏统一分配的ID
            object.put("tag", "collect_upush_data");//必传
            object.put("event_name", "SetToken");//必传
            // The language comes from registerPush; when it was never set, only a warning is
            // logged and the key is omitted.
            if(YZUserManager.getInstance().getLang() != null) {
                object.put("lang", YZUserManager.getInstance().getLang());
            }else {
                LogUtils.w("lang is null");
            }
            object.put("sign", getSign(config.getAppid(), config.getAppkey()));//必传-用来保证app_id和sign一致的
            object.put("strategy_id", strategyId);//必传
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // flavour 1 selects the first host, and any other value selects the second. Every shown
        // caller passes 0.
        String host = flavour == 1 ? "https://collect.pushhost-a.example" : "https://collect.pushhost-b.example";
        OkhttpHelper.getInstance().post(host, array, new SimpleHttpCallback<HttpBaseResEntity>(context) {
            @Override
            public void onSuccess(HttpBaseResEntity entity) {
                if (entity != null) {
                    // A status of 1 counts as success; any other status is logged as a failure,
                    // together with the server message.
                    LogUtils.d("sendToken callback:" + (entity.getStatus() == 1 ? ("success:" + entity.getMsg()) : ("failed:" + entity.getMsg())));
                } else {
                    LogUtils.d("sendToken failed and entity is null");
                }
            }
        });
    }

    /**
     * 消息已读
     * @param context
     * @param ids
     * @param config
     * @param strategyId
     * @param flavour
     */
    public static void sendMsgReadHttp(Context context, String ids, YZRequestConfig config, String strategyId, int flavour) {
        LogUtils.d("msgId:"+ids);
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("app_id", config.getAppid());//必传 分配的ID
            // ids goes out as one msg_id value, and each shown caller passes a single id.
            object.put("msg_id", ids);//必传
            object.put("user_id", YZUserManager.getInstance().getUserId());//必传
            object.put("strategy_id", strategyId);//必传
            object.put("tag", "collect_upush_data");//必传 tag是收集系统推送信息的标记
            object.put("event_name", "MessageRead");//必传 固定值-消息已读
            object.put("sign", getSign(config.getAppid(), config.getAppkey()));//必传 用来保证app_id和sign一致的
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String host = flavour == 1? "https://collect.pushhost-a.example" : "https://collect.pushhost-b.example";
        OkhttpHelper.getInstance().post(host, array, new SimpleHttpCallback<HttpBaseResEntity>(context) {
            @Override
            public void onSuccess(HttpBaseResEntity entity) {
                if (entity != null) {
                    LogUtils.d("sendMsgReadHttp callback:" + (entity.getStatus() == 1 ? ("success:" + entity.getMsg()) : ("failed:" + entity.getMsg())));
                } else {
                    LogUtils.d("sendMsgReadHttp failed and entity is null");
                }
            }
        });
    }

    /**
     * Hashes appId followed directly by appKey through EncryptionUtils.getMD5, with no separator,
     * so both values must match the server's copy exactly.
     */
    private static String getSign(String appId, String appKey) {
        return EncryptionUtils.getMD5(appId + appKey);
    }
}
