/*
 * Keeps the framework's boolean flags, such as the agreement state that PlatformHandler reads, in
 * one SharedPreferences file with a fixed name.
 */
package com.mellerel.framework.constant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 平台本地存储(SharedPreferences)<br>
 */
public class PreferenceTools {

    private static final String FILE_NAME = "mellerel_framework";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply writes asynchronously; a read made right afterwards already sees the new value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // The default is returned when the key has never been saved.
        return sp(context).getBoolean(key, defaultValue);
    }
}
