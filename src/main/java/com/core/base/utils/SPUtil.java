package com.core.base.utils;

import android.content.Context;

/**
 * Plain string values kept in a named SharedPreferences file.
 */
public class SPUtil {

    public static void saveSimpleInfo(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The stored value, or "" when nothing was saved under the key.
     */
    public static String getSimpleString(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }
}
