package com.elvano.bcore.module.xsdk;

import android.app.Activity;

import com.elvano.bcore.base.BCoreLog;

/**
 * xsdk的功能实现, XSDKModule按名字反射调用. init保存appid/appkey和activity<br>
 */
public class XSDKHandler {

    private String appId;
    private String appKey;
    private Activity mActivity;

    private static class InstanceImpl {
        private static final XSDKHandler mInstance = new XSDKHandler();
    }

    public static XSDKHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    public void init(String appId, String appKey, Activity activity) {
        this.appId = appId;
        this.appKey = appKey;
        this.mActivity = activity;
        BCoreLog.d("XSDKHandler:init|appid=" + appId);
    }
}
