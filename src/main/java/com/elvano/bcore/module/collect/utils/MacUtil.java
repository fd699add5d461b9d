/*
 * Reads the hardware address of the interface named wlan0 and formats it as lowercase,
 * colon-separated hex.
 */
package com.elvano.bcore.module.collect.utils;

import android.content.Context;

import java.net.NetworkInterface;

/**
 * wifi网卡MAC地址<br>
 */
public class MacUtil {

    /**
     * @return wlan0的MAC(aa:bb:..), 取不到时为空串
     */
    public static String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Masking with 0xff keeps negative bytes positive, e.g. byte -1 becomes ff rather
                // than ffffffff.
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
