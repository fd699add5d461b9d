/*
 * Lazily created singleton: the holder class builds the instance on the first getInstance call,
 * and init logs the appid at debug level.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;

import com.elvano.bcore.base.BCoreLog;

/**
 * xsdk的功能实现, XSDKModule按名字反射调用. init记录appid<br>
 */
public class XSDKHandler {

    private static class InstanceImpl {
        private static final XSDKHandler mInstance = new XSDKHandler();
    }

    public static XSDKHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    public void init(String appId, String appKey, Activity activity) {
        BCoreLog.d("XSDKHandler:init|appid=" + appId);
    }
}
