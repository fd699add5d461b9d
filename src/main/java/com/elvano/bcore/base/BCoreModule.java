package com.elvano.bcore.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * 模块基类<br>
 */
public abstract class BCoreModule {

    protected Activity mActivity;
    private OnModuleListener mModuleListener;

    public void attachBaseContext(Application app, Context base, String json) {
    }

    public void appOnCreate(Context context) {
    }

    /**
     * 初始化: 保存activity和监听, 并向管理器注册本模块
     */
    public void init(Activity activity, Map<String, String> args, OnModuleListener listener) {
        mActivity = activity;
        mModuleListener = listener;
        BCoreModuleManager.getInstance().registerModule(this);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public OnModuleListener getModuleListener() {
        return mModuleListener;
    }

    public Object callFunction(String functionName, Map<String, Object> params) {
        return null;
    }

    /**
     * 其他模块的回调
     */
    public void onModuleCallback(String fun, String data) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public abstract String getModuleName();

    public abstract String getModuleVersion();
}
