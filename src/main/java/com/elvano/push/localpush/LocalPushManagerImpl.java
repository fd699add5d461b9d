/*
 * The game's entry point for local notifications. It turns parameter maps into NotifyEntity,
 * forwards save, fetch and delete requests to DBManager's queue, and reports each outcome to the
 * configured listener as JSON on the UI thread. init must come first: it stores the Activity and
 * config that backGame checks and creates the dbManager the request methods dereference. init and
 * onResume also send a fixed broadcast. Launches carrying a tapped notification are reported
 * through dealIntent.
 */
package com.elvano.push.localpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvano.push.bcore.config.YZRequestConfig;
import com.elvano.push.bcore.entity.BackGameEntity;
import com.elvano.pushUtils.utils.LogUtils;
import com.elvano.pushUtils.utils.PreferenceTools;
import com.prinodor.gnms.fuction.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地长定时模块
 */

public class LocalPushManagerImpl extends LocalPushManager {


    private static LocalPushManagerImpl instance;
    private DBManager dbManager;
    private Activity mActivity;
    private YZRequestConfig mConfig;

    private LocalPushManagerImpl() {
    }

    public static synchronized LocalPushManagerImpl getInstance() {
        if (instance == null) {
            instance = new LocalPushManagerImpl();
        }
        return instance;
    }

    @Override
    public void init(Activity activity, YZRequestConfig config) {
        this.mConfig = config;
        this.mActivity = activity;
        // The first Activity given becomes the context DBManager keeps.
        dbManager = DBManager.getInstance(mActivity);
        sendReciever();
        PreferenceTools.init("yz_push");
        // Covers a cold start from a notification; onNewIntent covers the case where the Activity
        // is already running.
        dealIntent(activity.getIntent());

    }

    @Override
    public void savePush(Map<String, Object> params) {
        //创建实体，初始化参数
        NotifyEntity entity;
        try {//参数错误
            // identifier, alertTitle, alertBody, isSound, userInfo, fireDate and repeat are all
            // required. A missing key throws on toString and a non-numeric value throws on parse;
            // both go to the catch and return code -1 with an empty map.
            entity = new NotifyEntity(Integer.parseInt(params.get("identifier").toString()),
                    params.get("alertTitle").toString(),
                    params.get("alertBody").toString(),
                    Integer.parseInt(params.get("isSound").toString()),
                    params.get("userInfo").toString(),
                    Long.parseLong(params.get("fireDate").toString()),
                    Integer.parseInt(params.get("repeat").toString()));

            if (params.get("showType") != null) {
                entity.setShowType(Integer.parseInt(params.get("showType").toString()));
            }
            if (params.get("soundName") != null) {
                entity.setSoundName(params.get("soundName").toString());
            }
            if (params.get("iconName") != null) {
                entity.setIconName(params.get("iconName").toString());
            }

            if (params.get("vibrate") != null) {
                entity.setVibrate(Integer.parseInt(params.get("vibrate").toString()));
            } else {
                // When vibrate is absent it defaults to 1.
                entity.setVibrate(1);
            }
        } catch (Exception e) {
            LocalUtils.printException("add params error", e);
            backGame("addLocalNotifcation", -1, "参数错误", new HashMap<String, Object>());
            return;
        }

        // Catches values that parsed but still fail NotifyEntity's own emptiness rule. The -1
        // reply then includes the entity's JSON.
        if (entity.isEmpty()) {
            backGame("addLocalNotifcation", -1, "参数错误", entity.toJson());
            return;
        }
        // The result arrives later, from DBManager's thread, through backGame.
        dbManager.setEntity(entity);
    }


    @Override
    public void onNewIntent(Intent intent) {
        dealIntent(intent);
    }

    @Override
    public void fetchPush(int identifier) {
        dbManager.getEntity(identifier);
    }

    @Override
    public void deletePush(int identifier) {
        dbManager.deleteEntity(identifier);
    }

    @Override
    public void deleteAllPush() {
        dbManager.deleteAllEntity();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendReciever();
    }

    /**
     * 发送给接收器一个特定的Action
     */

    private void sendReciever() {
        if (mActivity == null) {
            return;
        }
        Intent intent = new Intent("com.elvano.localPush.action");
        // 0x01000000：让后台状态下的静态接收器也能收到该广播
        intent.addFlags(0x01000000);
        intent.addCategory("com.elvano.localPush.category");
        mActivity.sendBroadcast(intent);
    }


    /**
     * 回调机制，主要是通知调用方
     */
    public boolean backGame(final String methodName, final int code, final String msg, final Map<String, Object> data) {

        LogUtils.v("back game type:" + methodName + " code:" + code + " msg:" + msg + "  data:" + data);

        // Before init, or without a listener, the callback is dropped and only logged, and false
        // is returned.
        if (mActivity == null || mConfig == null || mConfig.getListener() == null) {
            LogUtils.e("back game ,but params is null " + methodName + "|" + code + "|" + msg + "|" + data);
            return false;
        }
        // DBManager calls this from its worker thread, so the listener is moved to the UI thread
        // here.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConfig.getListener().onResult(methodName, GsonUtils.toString(new BackGameEntity(code, msg, data)));
            }
        });
        return true;
    }

    private void dealIntent(Intent intent) {
        LogUtils.v("dealIntent");
        if (intent == null) {
            return;
        }

        LogUtils.v("dealIntent!=null");
        //判断是否是点击通知栏造成的启动
        if (intent.getBooleanExtra("localMsgId", false)) {
            Bundle bundle = intent.getBundleExtra("bundle");
            NotifyEntity notifyEntity = (NotifyEntity) bundle.getSerializable("notifyEntity");
            //回调通知游戏方
            backGame("receiveLocalNotification", 1, "收到本地推送消息", notifyEntity == null ? new HashMap<String, Object>() : notifyEntity.toJson());
        }
    }

}
