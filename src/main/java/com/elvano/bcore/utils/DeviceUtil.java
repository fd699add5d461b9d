/*
 * Returns the device's Settings.Secure ANDROID_ID string, read through the context's content
 * resolver.
 */
package com.elvano.bcore.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息<br>
 */
public class DeviceUtil {

    /**
     * @return 设备id(ANDROID_ID)
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
