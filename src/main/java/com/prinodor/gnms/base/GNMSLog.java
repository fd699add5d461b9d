/*
 * Passes tag and message straight to android.util.Log at debug or info level.
 */
package com.prinodor.gnms.base;

import android.util.Log;

/**
 * GNMS 日志，带 tag。
 */
public class GNMSLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
