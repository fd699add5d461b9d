/*
 * Contract for a local push backend. Subclasses must implement init and the save, fetch, delete
 * and delete-all operations, while the application and activity lifecycle hooks default to empty
 * bodies that a subclass overrides only where it needs them.
 */
package com.elvano.push.bcore.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvano.push.bcore.config.YZRequestConfig;

import java.util.Map;

/**
 * 本地推送的基类；YZPushManagerImpl 按 local_type 找到它并转交调用。
 * 不关心的生命周期方法默认什么都不做。
 */
public abstract class BaseLocalPush {

    public void onApplicationOnCreate(Context context) {
    }

    public abstract void init(Activity activity, YZRequestConfig config);

    public abstract void savePush(Map<String, Object> params);

    public abstract void fetchPush(int payload);

    public abstract void deletePush(int payload);

    public abstract void deleteAllPush();

    /**
     * Every default hook body is empty, so overrides need not call super.
     */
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
