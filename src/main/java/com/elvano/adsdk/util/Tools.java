package com.elvano.adsdk.util;

import android.content.Context;

import com.elvano.adsdk.EventIdContant;

/**
 * 海外广告工具<br>
 */
public class Tools {

    /**
     * 读取采集模块保存的指纹id
     *
     * @return 指纹id, 没有时为""
     */
    public static String getFingerprintId(Context context) {
        return context.getSharedPreferences(EventIdContant.FINGERPRINT_SP_PATH, Context.MODE_PRIVATE)
                .getString(EventIdContant.KEY_FINGERPRINT_ID, "");
    }
}
