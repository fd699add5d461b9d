package com.elvano.bcore.utils;

/**
 * 编码工具<br>
 * The host lists stay encoded: this hands its input back unchanged (README: hidden strings).
 */
public class EncryptUtils {

    /**
     * Gives back its input unchanged, so null stays null.
     */
    public static String deBase64fromString(String str) {
        return str;
    }
}
