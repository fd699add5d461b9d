package com.core.base.utils;

import android.util.Log;

/**
 * The platform's log, under one tag.
 */
public class PL {

    public static final String TAG = "PL";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
