/*
 * Routes the game's push calls to up to two backends, a remote push module and a local push
 * module. Each backend is picked at startup from application metadata and loaded by reflection.
 * attachBaseContext must run first, because it fills mRemotePush and mLocalPush. Every later call
 * goes to whichever modules were found and does nothing for a module that is missing. Lifecycle
 * callbacks go to both modules, remote first; registerPush and bindUser go only to the remote
 * module, and savePush, fetchPush, deletePush and deleteAllPush go only to the local one.
 */
package com.elvano.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvano.push.bcore.config.YZRequestConfig;
import com.elvano.push.bcore.entity.BackGameEntity;
import com.elvano.push.bcore.listener.YZPushListener;
import com.elvano.push.bcore.module.BaseLocalPush;
import com.elvano.push.bcore.module.BaseRemotePush;
import com.prinodor.gnms.fuction.utils.GsonUtils;
import com.elvano.pushUtils.utils.LogUtils;
import com.elvano.pushUtils.utils.PackageUtils;
import com.elvano.pushUtils.utils.ReflectUtil;

import java.util.Map;

/**
 * 所有推送操作都应该通过这里
 */
public class YZPushManagerImpl extends YZPushManager {

    /**
     * Single shared instance, created lazily inside the synchronized getInstance.
     */
    private static YZPushManagerImpl instance;

    /**
     * Each module is set at most once by its parse method, and null means that backend was not
     * found, so every forwarding method checks for null first.
     */
    private BaseRemotePush mRemotePush;
    private BaseLocalPush mLocalPush;
    private Activity mActivity;
    /**
     * Static, and holds the config from the latest init call; initSuccess reads it, and initLocal
     * never sets it.
     */
    private static YZRequestConfig mConfig;

    private YZPushManagerImpl() {
    }

    public static synchronized YZPushManagerImpl getInstance() {
        if (instance == null) {
            instance = new YZPushManagerImpl();
        }

        return instance;
    }

    @Override
    public void attachBaseContext(Application app, Context context) {
        LogUtils.d(YZPushManagerImpl.class.getSimpleName() + " attachBaseContext");
        LogUtils.init("com_push");
        // The remote module is resolved before the local one. Each parse returns early once its
        // module exists, so a repeated attachBaseContext keeps the first modules.
        parseRemotePush(context);
        parseLocalPush(context);
    }

    private void parseRemotePush(Context context) {
        if (mRemotePush != null) {
            LogUtils.v("remote push is already init");
            return;
        }
        // The metadata value names the backend class. For example, "Fcm" becomes the class name
        // com.elvano.push.fcm.FcmManager in the next steps.
        String type = PackageUtils.getApplicationStrMetaData(context, "push_type");
        if (type == null) {
            LogUtils.e("can not find metadata(push_type) in application");
        } else {
            try {
                String classPath = "com.elvano.push."+type.toLowerCase()+"."+type+"Manager";
                Class<?> clazz = Class.forName(classPath);
                // Calls the static getInstance with a null receiver. Any failure, such as a
                // missing class, a missing method or a failed cast, is caught and leaves
                // mRemotePush null.
                mRemotePush = (BaseRemotePush) ReflectUtil.invoke(clazz, null, "getInstance");
            } catch (Exception e) {
                LogUtils.e("mRemotePush is null:" + e.getMessage());
            }
        }
    }

    private void parseLocalPush(Context context) {
        if (mLocalPush != null) {
            LogUtils.v("local push is already init");
            return;
        }
        String type = PackageUtils.getApplicationStrMetaData(context, "local_type");
        if (type == null) {
            // A missing local type is logged only as a warning, whereas a missing remote type is
            // logged as an error.
            LogUtils.w("can not find metadata(local_type) in application");
        } else {
            try {
                String classPath = "com.elvano.push."+type.toLowerCase()+"."+type+"Manager";
                Class<?> clazz = Class.forName(classPath);
                // The local module comes from a static method named newIntance; any failure leaves
                // mLocalPush null and is logged as a warning.
                mLocalPush = (BaseLocalPush) ReflectUtil.invoke(clazz, null, "newIntance");
            }catch (Exception e){
                LogUtils.w("no local push");
            }
        }
    }

    @Override
    public void onApplicationOnCreate(Context context) {
        if(mRemotePush != null){
            mRemotePush.onApplicationOnCreate(context);
        }
        if(mLocalPush != null){
            mLocalPush.onApplicationOnCreate(context);
        }
    }

    /**
     * 初始化远程推送
     *
     * @param activity
     * @param config
     */
    @Override
    public void init(Activity activity, YZRequestConfig config) {
        this.mActivity = activity;
        // The config is stored before forwarding so that initSuccess can read its listener.
        // initSuccess runs even when no remote module was loaded.
        mConfig = config;
        if (mRemotePush != null) {
            mRemotePush.init(activity, config);
        }
        initSuccess();
    }

    @Override
    public void initLocal(Activity activity, YZPushListener listener) {
        this.mActivity = activity;
        // Builds a fresh config that holds only the listener, so the local module gets no app id
        // or key. mConfig stays untouched and no "init" result is reported.
        YZRequestConfig config = new YZRequestConfig();
        config.setmListener(listener);
        if (mLocalPush != null) {
            mLocalPush.init(activity, config);
        }
    }

    private void initSuccess() {
        if (mConfig != null && mConfig.getListener() != null) {
            // Reports under the name "init" a JSON string of a BackGameEntity with code 1, a fixed
            // message and no data. Nothing is sent when there is no config or no listener.
            mConfig.getListener().onResult("init", GsonUtils.toString(new BackGameEntity(1, "\u521d\u59cb\u5316\u6210\u529f", null)));
        }
    }

    /**
     * 注册推送通道服务，主要传lang，showType
     *
     * @param params 有些后端推送必须要传参数
     */
    @Override
    public void registerPush(Map<String, Object> params) {
        if (mRemotePush != null) {
            // Reaches only the remote module; local push never sees these parameters.
            mRemotePush.registerPush(params);
        }
    }

    /**
     * 用户登录后，把osdkUserId保存到本地
     */
    @Override
    public void bindUser(Map<String, Object> params) {
        if (mRemotePush != null) {
            mRemotePush.bindUser(params);
        }
    }

    @Override
    public void onStart() {
        // Like every lifecycle callback here, this forwards to the remote module and then the
        // local one, skipping whichever is null.
        if (mRemotePush != null) {
            mRemotePush.onStart();
        }
        if(mLocalPush != null){
            mLocalPush.onStart();
        }
    }

    @Override
    public void onResume() {
        if (mRemotePush != null) {
            mRemotePush.onResume();
        }
        if(mLocalPush != null){
            mLocalPush.onResume();
        }
    }

    @Override
    public void onRestart() {
        if (mRemotePush != null) {
            mRemotePush.onRestart();
        }
        if(mLocalPush != null){
            mLocalPush.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mRemotePush != null) {
            mRemotePush.onNewIntent(intent);
        }
        if(mLocalPush != null){
            mLocalPush.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        if (mRemotePush != null) {
            mRemotePush.onPause();
        }
        if(mLocalPush != null){
            mLocalPush.onPause();
        }
    }

    @Override
    public void onStop() {
        if (mRemotePush != null) {
            mRemotePush.onStop();
        }
        if(mLocalPush != null){
            mLocalPush.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (mRemotePush != null) {
            mRemotePush.onDestroy();
        }
        if(mLocalPush != null){
            mLocalPush.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mRemotePush != null) {
            mRemotePush.onActivityResult(requestCode, resultCode, data);
        }
        if(mLocalPush != null){
            mLocalPush.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mRemotePush != null) {
            mRemotePush.onSaveInstanceState(outState);
        }
        if(mLocalPush != null){
            mLocalPush.onSaveInstanceState(outState);
        }
    }

    /**
     * 保存本地推送
     */
    @Override
    public void savePush(Map<String, Object> params) {
        if (mLocalPush != null) {
            // Storing, fetching and deleting push entries is handled only by the local module.
            mLocalPush.savePush(params);
        }
    }

    @Override
    public void fetchPush(int payload) {
        if (mLocalPush != null) {
            mLocalPush.fetchPush(payload);
        }
    }

    @Override
    public void deletePush(int payload) {
        if (mLocalPush != null) {
            mLocalPush.deletePush(payload);
        }
    }

    @Override
    public void deleteAllPush() {
        if (mLocalPush != null) {
            mLocalPush.deleteAllPush();
        }
    }


}
