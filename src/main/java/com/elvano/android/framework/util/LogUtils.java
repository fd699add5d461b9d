package com.elvano.android.framework.util;

import android.util.Log;

/**
 * 框架日志<br>
 */
public class LogUtils {

    private static final String TAG = "Framework";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
