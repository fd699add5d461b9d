/*
 * Reads a system property by loading android.os.SystemProperties through the context's class
 * loader and calling its static get(key, default) by reflection, with an empty string as the
 * default.
 */
package com.elvano.bcore.module.collect.utils;

import android.content.Context;

/**
 * 读取系统属性(android.os.SystemProperties, 隐藏API, 反射调用)<br>
 */
public class SystemPropertiesProxy {

    /**
     * @return 属性值, 没有或读取失败时为空串
     */
    public static String get(Context context, String key) {
        try {
            Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
