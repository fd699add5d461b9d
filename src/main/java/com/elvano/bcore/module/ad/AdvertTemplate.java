package com.elvano.bcore.module.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvano.bcore.base.BCoreLog;

import java.util.Map;

/**
 * 广告接口模板<br>
 *
 *
 */
public abstract class AdvertTemplate {

    /**
     * attachBaseContext
     *
     * @param app
     * @param base
     * @param adInfo
     */
    public void attachBaseContext(Application app, Context base, String adInfo) {
        BCoreLog.d("attachBaseContext");
    }

    /**
     * appOnCreate
     *
     * @param context
     * @param adInfo
     */
    public void appOnCreate(Context context, String adInfo) {
        BCoreLog.d("appOnCreate");
    }

    /**
     * init
     *
     * @param activity
     * @param adInfo
     */
    public abstract void init(Activity activity, String adInfo);

    /**
     * onStart
     *
     */
    public abstract void onStart();

    /**
     * onStop
     *
     */
    public abstract void onStop();

    /**
     * onResume
     *
     */
    public abstract void onResume();

    /**
     * onPause
     *
     */
    public abstract void onPause();

    /**
     * onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BCoreLog.d("onActivityResult");
    }

    /**
     * onNewIntent
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        BCoreLog.d("onNewIntent");
    }

    /**
     * checkPAInit
     */
    public void checkPAInit() {
        BCoreLog.d("checkPAInit");
    }

    /**
     * Track.<br>
     * 示例:track(name, null); or track(name, map);
     *
     * @param eventID 事件ID
     * @param params  参数
     */
    public abstract void track(String eventID, Map<String, String> params);

    /**
     * 获取推广地址
     *
     * @param params 必要数据
     */
    public void getRecommendLink(Map<String, Object> params) {
        BCoreLog.d("getRecommendLink");
    }
}
