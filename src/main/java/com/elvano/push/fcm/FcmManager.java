/*
 * Firebase Cloud Messaging backend, used as a singleton that YZPushManagerImpl finds reflectively
 * through getInstance. init stores the activity and config, handles the launching intent and
 * creates the "channel_id" notification channel on Android O and later. Message ids seen before a
 * user id is known are queued in msgIds. bindUser records the user id, flushes that queue as read
 * reports and then reports the current token. The static mActivity and public mConfig are also
 * read by the two Firebase services, and backGame delivers results to the game listener on the
 * main thread.
 */
package com.elvano.push.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.elvano.push.bcore.config.YZRequestConfig;
import com.elvano.push.bcore.entity.BackGameEntity;
import com.elvano.push.bcore.entity.PenetrateActionEntity;
import com.elvano.push.bcore.manager.YZUserManager;
import com.elvano.push.bcore.module.BaseRemotePush;
import com.elvano.push.bcore.util.HttpUtils;
import com.prinodor.gnms.fuction.utils.GsonUtils;
import com.elvano.pushUtils.utils.LogUtils;
import com.elvano.pushUtils.utils.PreferenceTools;
import com.elvano.pushUtils.utils.StringUtils;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FcmManager extends BaseRemotePush {

    private static FcmManager instance;
    private YZUserManager userManager = YZUserManager.getInstance();

    /**
     * Bound to the main looper, so listener callbacks started from the messaging service thread
     * run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 未登录时收到的消息id，登录后再上报已读
    public Queue<String> msgIds = new ConcurrentLinkedQueue<>();

    /**
     * Static so the services and dealIntent can use the activity as a context; it is set in init.
     */
    public static Activity mActivity;
    public YZRequestConfig mConfig;

    /**
     * The last value given to registerPush. It is also persisted, so MyFirebaseMessagingService
     * can read it and skip showing notifications when it equals 1.
     */
    public int showType;

    private FcmManager() {
    }

    public static FcmManager getInstance() {
        synchronized (FcmManager.class) {
            if (instance == null) {
                instance = new FcmManager();
            }
            return instance;
        }
    }

    @Override
    public void registerPush(Map<String, Object> params) {
        super.registerPush(params);
        if(params == null) {
            LogUtils.w("registerPush params is empty");
            return;
        }
        userManager.setLang(StringUtils.toString(params.get("lang")));
        if(params.get("showType") != null) {
            // Parsed from the value's string form, so 1 and "1" both give 1; a non-numeric value
            // throws NumberFormatException.
            showType = Integer.parseInt(params.get("showType").toString());
        }
        // Saved even when the parameter is absent, which writes back the previous value (0 at
        // first).
        PreferenceTools.saveInt(mActivity, "showType", showType);
    }

    /**
     * 初始化
     *
     * @param activity
     * @param config
     */
    @Override
    public void init(Activity activity, YZRequestConfig config) {
        FcmManager.mActivity = activity;
        this.mConfig = config;
        // Handles the intent that started the activity, so a notification tap that launched the
        // app is processed too.
        dealIntent(activity.getIntent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            // Uses the same channel id and name as MyFirebaseMessagingService.sendNotification.
            NotificationChannel mChannel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void bindUser(Map<String, Object> params) {
        LogUtils.d("push bindUser " + params);
        if (params == null) {
            LogUtils.e("bindUser failed,params is null");
            return;
        }

        String osdkUserId = StringUtils.toString(params.get("osdk_user_id"));
        if(TextUtils.isEmpty(osdkUserId)){
            LogUtils.e("bind user failed, osdk_user_id is empty");
            return;
        }
        userManager.setUserId(osdkUserId);
        // The size is read once, so the loop polls only the ids already queued. Ids added during
        // the loop wait for the next bindUser.
        int size = msgIds.size();
        for (int i = 0; i < size; i++) {
            HttpUtils.sendMsgReadHttp(mActivity, msgIds.poll(), mConfig, "2", 0);
        }

        String registrationID = null;
        try {//防止不支持google play的时候报错
            // An empty token returns before binding. It is then reported by the token refresh
            // callbacks once isUserInit is true.
            registrationID = FirebaseInstanceId.getInstance().getToken();
            if (TextUtils.isEmpty(registrationID)) {
                LogUtils.e("token==null,maybe do not support google play or first install app");
                return;
            }
        } catch (Exception e) {
            LogUtils.e("token==null,maybe do not support google play " + e.getMessage());
            return;
        }
        LogUtils.d("token:" + registrationID);
        // Strategy "2" and flavour 0 are used for every report this module sends.
        HttpUtils.sendBindHttp(mActivity, mConfig, registrationID, "2", 0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        dealIntent(intent);
    }

    private void dealIntent(Intent intent) {
        if (intent == null) return;
        String extra = intent.getStringExtra("extra");
        String action = intent.getStringExtra("action");
        String msgId = intent.getStringExtra("msgid");
        LogUtils.d("dealIntent:" + extra + "|" + action + "|" + msgId);
        // The action extra is parsed as JSON; only type "web" with a url opens a page.
        PenetrateActionEntity entity = GsonUtils.toBean(action, PenetrateActionEntity.class);
        if (entity != null) {
            if (entity.getType().equals("web") && entity.getUrl() != null) {
                FcmUtils.openUrl(mActivity, entity.getUrl());
            }
        }
        if(msgId != null) {
            // With a known user the read is reported at once; otherwise the id waits in msgIds
            // until bindUser.
            if (userManager.getUserId() != null) {
                HttpUtils.sendMsgReadHttp(mActivity, msgId, mConfig, "2", 0);
            } else {
                msgIds.offer(msgId);
            }
        }
        if (extra == null) {
            return;
        }
        LogUtils.d("intent extra:" + extra);
        // The extra payload is converted to a map and forwarded to the game as
        // "receiveRemoteNotification" with code 1.
        backGame("receiveRemoteNotification", 1, "\u6536\u5230\u8fdc\u7a0b\u63a8\u9001\u6d88\u606f", GsonUtils.toMaps(extra));
    }

    public boolean isUserInit() {
        // True only after init stored a config and bindUser stored a user id.
        return mConfig != null && YZUserManager.getInstance().getUserId() != null;
    }

    public void backGame(final String funcName, final int code, final String msg, final Map<String, Object> result) {
        // When init has not run yet, the result is dropped silently instead of being queued.
        if (mConfig != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConfig.getListener().onResult(funcName, GsonUtils.toString(new BackGameEntity(code, msg, result)));
                }
            });
        }
    }


}
