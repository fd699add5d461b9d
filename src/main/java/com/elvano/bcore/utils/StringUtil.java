/*
 * String helpers: null-safe conversion, and building a query string ordered by key.
 */
package com.elvano.bcore.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 字符串工具<br>
 */
public class StringUtil {

    /**
     * null为空串, 其余为String.valueOf
     */
    public static String toString(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    /**
     * 按key排序拼接为k1=v1&k2=v2
     */
    public static String sortParamMap(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by key, e.g. {b=2, a=null} gives a=&b=2; values are not URL-encoded.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(toString(entry.getValue()));
        }
        return sb.toString();
    }
}
