/*
 * Thin wrappers over android.util.Log at each level, all sharing one static tag that is push until
 * init replaces it.
 */
package com.elvano.pushUtils.utils;

import android.util.Log;

/**
 * 推送日志，tag 由 init 设定。
 */
public class LogUtils {

    private static String TAG = "push";

    public static void init(String tag) {
        // Applies to every later log call in the process.
        TAG = tag;
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
