package com.elvano.pushUtils.utils;

import com.elvano.android.framework.crypt.Md5;

/**
 * 签名用的摘要。
 */
public class EncryptionUtils {

    /**
     * @return str 的 MD5，32 位小写十六进制
     */
    public static String getMD5(String str) {
        // The result format comes from the framework Md5, which this only forwards to.
        return Md5.getMD5(str);
    }
}
