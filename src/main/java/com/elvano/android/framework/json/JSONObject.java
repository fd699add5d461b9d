package com.elvano.android.framework.json;

/**
 * 框架的JSON对象<br>
 */
public class JSONObject {

    private final org.json.JSONObject mJson;

    public JSONObject(org.json.JSONObject json) {
        mJson = json;
    }

    /**
     * @return key的值的文本(数组与对象为其JSON), 没有时为null
     */
    public String getString(String key) {
        Object value = mJson.opt(key);
        return value == null || value == org.json.JSONObject.NULL ? null : value.toString();
    }
}
