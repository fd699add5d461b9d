package com.core.base.utils;

import android.text.TextUtils;

/**
 * Null-safe emptiness checks for strings.
 */
public class SStringUtil {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }
}
