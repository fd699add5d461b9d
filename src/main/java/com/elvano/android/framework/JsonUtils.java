package com.elvano.android.framework;

import com.elvano.android.framework.json.JSONObject;

/**
 * 框架JSON工具<br>
 */
public class JsonUtils {

    /**
     * @return 解析出的对象, json为空或不能解析时为null
     */
    public static JSONObject parseObject(String json) {
        try {
            return new JSONObject(new org.json.JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }
}
