/*
 * Bridges a remote-push module onto YZPushManager: attachBaseContext reads appid and appkey from
 * the config JSON and the game id from the config module, and init packs them with the listener
 * into a YZRequestConfig. Each lifecycle call runs the base class first and then the manager. A
 * notification the listener reports before registerPush is held in one field and delivered when
 * registerPush runs; later ones go straight to PushCallback.
 */
package com.elvano.bcore.module.push.fcm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.module.push.PushCallback;
import com.elvano.bcore.module.push.RemotePushBase;
import com.elvano.push.YZPushManager;
import com.elvano.push.bcore.config.YZRequestConfig;
import com.elvano.push.bcore.listener.YZPushListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmImpl extends RemotePushBase {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static FcmImpl instance;

    private String appid;
    private String appkey;
    private String gameid;
    private YZPushManager pushManager;

    private FcmImpl() {
        pushManager = YZPushManager.newInstance();
    }

    public static FcmImpl getInstance() {
        if (instance == null) {
            instance = new FcmImpl();
        }
        return instance;
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        super.attachBaseContext(application, context, config);
        try {
            JSONObject jsonObject = new JSONObject(config);
            appid = jsonObject.getString("appid");
            appkey = jsonObject.getString("appkey");
            Map<String,Object> map = new HashMap<>();
            map.put("key","yz_game_id");
            // The game id comes from the config module by key rather than from this module's
            // config JSON, and that call's result is cast to String.
            gameid =  (String)BCoreModuleManager.getInstance().invoke("config", "getValue", map);
            BCoreLog.d("appid:" + appid + "   gameid:" + gameid);
        } catch (JSONException e) {
            // A missing key or malformed config is only logged; the fields keep their previous
            // values (null on first run), and the manager is still attached below.
            BCoreLog.d("push config error:" + e.getMessage());
        }
        pushManager.attachBaseContext(application, context);
    }

    @Override
    public void init(Activity activity, Map<String, String> config) {
        super.init(activity, config);
        YZRequestConfig yzConfig = new YZRequestConfig();
        yzConfig.setAppid(appid);
        yzConfig.setAppkey(appkey);
        yzConfig.setGameid(gameid);
        yzConfig.setmListener(mListener);
        // Passes the config to the manager returned by newInstance(), with mListener, so results
        // come back through onResult.
        YZPushManager.newInstance().init(activity, yzConfig);
    }

    @Override
    public void bindUser(Map<String, Object> info) {
        pushManager.bindUser(info);
    }

    /**
     * callResult holds at most one pending notification; isRegister turns true on the first
     * registerPush and nothing here resets it.
     */
    private String callResult;
    private boolean isRegister;

    @Override
    public void registerPush(Map<String, Object> map) {
        super.registerPush(map);
        // Delivers a notification that arrived before registration and then clears it so it goes
        // out once; setting isRegister afterwards sends later notifications past the buffer.
        if (callResult != null) {
            PushCallback.getInstance().pushCallback(callResult);
            callResult = null;
        }
        isRegister = true;
        pushManager.registerPush(map);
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

    private YZPushListener mListener = new YZPushListener() {
        @Override
        public void onResult(String functionName, String res) {
            BCoreLog.d("onResult:" + functionName + "    result:" + res);
            // Only receiveRemoteNotification is acted on; a result for any other function name is
            // just logged.
            switch (functionName) {
                case "receiveRemoteNotification":
                    // Hold the result until registerPush has been called
                    if (isRegister) {
                        PushCallback.getInstance().pushCallback(res);
                    } else {
                        // If several arrive before registration, each overwrites the last, so only
                        // the most recent is delivered.
                        callResult = res;
                    }
                    break;
            }
        }
    };
}
