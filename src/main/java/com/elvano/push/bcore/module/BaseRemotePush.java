/*
 * Contract for a remote push channel. Subclasses must implement init and bindUser, while
 * registerPush and the lifecycle hooks default to empty bodies. Unlike BaseLocalPush, it has no
 * save, fetch or delete operations.
 */
package com.elvano.push.bcore.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvano.push.bcore.config.YZRequestConfig;

import java.util.Map;

/**
 * 远程推送通道的基类（如 FcmManager）；YZPushManagerImpl 按 push_type 找到它并转交调用。
 * 通道不关心的生命周期方法默认什么都不做。
 */
public abstract class BaseRemotePush {

    public void onApplicationOnCreate(Context context) {
    }

    public abstract void init(Activity activity, YZRequestConfig config);

    /**
     * A channel that needs no explicit registration can leave this empty.
     */
    public void registerPush(Map<String, Object> params) {
    }

    public abstract void bindUser(Map<String, Object> params);

    public void onStart() {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
