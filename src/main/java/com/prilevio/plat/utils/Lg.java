package com.prilevio.plat.utils;

import android.util.Log;

/**
 * Debug log of the platform screens, under one tag.
 */
public class Lg {

    public static final String TAG = "platform";

    public static void d(String msg) {
        // String.valueOf lets a null message be logged as "null".
        Log.d(TAG, String.valueOf(msg));
    }
}
