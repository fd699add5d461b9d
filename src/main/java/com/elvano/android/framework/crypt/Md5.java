package com.elvano.android.framework.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5摘要<br>
 */
public class Md5 {

    /**
     * @return 32位小写十六进制MD5, 出错时为空串
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
