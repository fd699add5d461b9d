/*
 * Wraps YZPushManager for local notifications: add, fetch, delete and delete-all requests go to
 * the manager, and the results it reports are relayed to PushCallback under the same function
 * name. Fetch and delete first turn the map's identifier into an int; if that fails, an error
 * reply is sent at once instead of calling the manager. Lifecycle calls run the base class first
 * and then the manager.
 */
package com.elvano.bcore.module.push.ulocalpush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.push.LocalPushBase;
import com.elvano.bcore.module.push.PushCallback;
import com.elvano.push.YZPushManager;
import com.elvano.push.bcore.listener.YZPushListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ULocalPushImpl extends LocalPushBase {

    private YZPushManager pushManager;

    private ULocalPushImpl() {
        pushManager = YZPushManager.newInstance();
    }

    /**
     * Holder class: the single instance is built when getInstance first touches it, and class
     * initialisation keeps it to one copy.
     */
    private static class InstanceImpl {
        private static ULocalPushImpl mInstance = new ULocalPushImpl();
    }

    public static ULocalPushImpl getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        super.attachBaseContext(application, context, config);
        pushManager.attachBaseContext(application, context);
    }

    @Override
    public void init(Activity activity, Map<String, String> config) {
        super.init(activity, config);
        // Registers mListener with the manager returned by newInstance(); received notifications
        // and the add and fetch results arrive through it.
        YZPushManager.newInstance().initLocal(activity, mListener);
    }


    @Override
    public void onStart() {
        super.onStart();
        pushManager.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pushManager.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pushManager.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        pushManager.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        pushManager.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        pushManager.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        pushManager.onStop();
    }

    @Override
    public void addLocalNotifcation(Map<String, Object> params) {
        super.addLocalNotifcation(params);
        pushManager.savePush(params);
    }

    @Override
    public void fetchLocalNotification(Map<String, Object> info) {
        super.fetchLocalNotification(info);
        try {
            // Accepts any value whose toString parses as an int, such as Integer 7 or "7"; a
            // missing key throws NullPointerException and text like "abc" throws
            // NumberFormatException, and both are caught below.
            int id = Integer.parseInt(info.get("identifier").toString());
            pushManager.fetchPush(id);
        } catch (Exception e) {
            BCoreLog.e("fetch error:" + e.getMessage());
            // The error reply has code 0, a fixed message and empty data, and is sent under the
            // same function name a success result uses, so callers read both through one callback.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 0);
                jsonObject.put("msg", "参数有误");
                jsonObject.put("data", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            PushCallback.getInstance().normalCallback("fetchLocalNotification", jsonObject.toString());
        }
    }

    @Override
    public void deleteLocalNotification(Map<String, Object> info) {
        super.deleteLocalNotification(info);
        try {
            // Same identifier parsing and error reply as fetchLocalNotification.
            int id = Integer.parseInt(info.get("identifier").toString());
            pushManager.deletePush(id);
        } catch (Exception e) {
            BCoreLog.e("delete error:" + e.getMessage());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 0);
                jsonObject.put("msg", "参数有误");
                jsonObject.put("data", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            PushCallback.getInstance().normalCallback("deleteLocalNotification", jsonObject.toString());
        }
    }

    @Override
    public void deleteAllLocalNotifications(Map<String, Object> info) {
        super.deleteAllLocalNotifications(info);
        // Takes no identifier, so this path has no parsing or error reply.
        pushManager.deleteAllPush();
    }

    private YZPushListener mListener = new YZPushListener() {
        @Override
        public void onResult(String functionName, String res) {
            BCoreLog.d("onResult:" + functionName + "    result:" + res);
            // Three names are forwarded unchanged; any other function name is only logged.
            switch (functionName) {
                case "receiveLocalNotification":
                    PushCallback.getInstance().normalCallback("receiveLocalNotification", res);
                    break;
                case "addLocalNotifcation":
                    PushCallback.getInstance().normalCallback("addLocalNotifcation", res);
                    break;
                case "fetchLocalNotification":
                    PushCallback.getInstance().normalCallback("fetchLocalNotification", res);
                    break;
            }
        }
    };
}
