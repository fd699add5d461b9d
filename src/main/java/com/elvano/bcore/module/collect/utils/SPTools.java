/*
 * Thin wrapper over SharedPreferences in private mode. Every call without a file name uses the
 * SP_NAME file, while the three-argument getString reads any named file. Writes use apply, so they
 * reach disk asynchronously but are visible at once to readers of the same preferences.
 */
package com.elvano.bcore.module.collect.utils;

import android.content.Context;

import com.elvano.adsdk.EventIdContant;

/**
 * 采集模块的本地存储. 默认文件与广告插件读取指纹id的是同一个(EventIdContant.FINGERPRINT_SP_PATH)<br>
 */
public class SPTools {

    private static final String SP_NAME = EventIdContant.FINGERPRINT_SP_PATH;

    public static String getString(Context context, String key) {
        return getString(context, SP_NAME, key);
    }

    /**
     * 读其他SDK存的值(文件名spName)
     *
     * @return 没有时为空串
     */
    public static String getString(Context context, String spName, String key) {
        // A missing key gives an empty string, so a stored empty value and an absent one look the
        // same.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * @return 没有时为0
     */
    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void saveLong(Context context, String key, long value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
