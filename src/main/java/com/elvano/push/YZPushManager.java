/*
 * Abstract push facade for the game. newInstance hands back the object from
 * YZPushManagerImpl.getInstance, and the abstract methods mirror the Application and Activity
 * lifecycle callbacks plus remote push setup and local push save, fetch and delete. The host
 * forwards each of its callbacks to the matching method.
 */
package com.elvano.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvano.push.bcore.config.YZRequestConfig;
import com.elvano.push.bcore.listener.YZPushListener;

import java.util.Map;

/**
 * 推送入口：游戏通过 newInstance() 拿到唯一的推送管理器 (YZPushManagerImpl)。
 */
public abstract class YZPushManager {

    /**
     * Despite the name, no object is created here; every call returns whatever
     * YZPushManagerImpl.getInstance returns.
     */
    public static YZPushManager newInstance() {
        return YZPushManagerImpl.getInstance();
    }

    public abstract void attachBaseContext(Application app, Context context);

    public abstract void onApplicationOnCreate(Context context);

    public abstract void init(Activity activity, YZRequestConfig config);

    public abstract void initLocal(Activity activity, YZPushListener listener);

    public abstract void registerPush(Map<String, Object> params);

    public abstract void bindUser(Map<String, Object> params);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onRestart();

    public abstract void onNewIntent(Intent intent);

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void savePush(Map<String, Object> params);

    public abstract void fetchPush(int payload);

    public abstract void deletePush(int payload);

    public abstract void deleteAllPush();
}
