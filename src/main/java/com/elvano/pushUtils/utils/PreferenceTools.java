/*
 * Stores push settings in one SharedPreferences file, named yz_push until init switches it. Every
 * call reopens the file by the current name, so init must run before any reads and writes meant
 * for the new file.
 */
package com.elvano.pushUtils.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送的本地存储，文件名由 init 设定。
 */
public class PreferenceTools {

    private static String fileName = "yz_push";

    public static void init(String name) {
        fileName = name;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void saveInt(Context context, String key, int value) {
        // apply writes to disk asynchronously, but the new value is visible to reads at once.
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0.
        return sp(context).getInt(key, 0);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
