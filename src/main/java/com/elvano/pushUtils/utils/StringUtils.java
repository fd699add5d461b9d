package com.elvano.pushUtils.utils;

/**
 * 字符串工具。
 */
public class StringUtils {

    /**
     * @return obj 的字符串，obj 为 null 时为 null
     */
    public static String toString(Object obj) {
        // null stays null, unlike String.valueOf, which gives "null".
        return obj == null ? null : obj.toString();
    }
}
