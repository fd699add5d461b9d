/*
 * Static helpers that read event and remote-switch entries out of a config JSON, pick event values
 * from a call's data map, and read an asset file as one string. Both lookups go through the object
 * under "extr". getEventData takes an entry directly under extr, or failing that one inside the
 * JSON text stored in extr.extend. getConfigData looks only inside the text in extr.remoteConfig,
 * falling back to extr.extend when that is empty. Missing or unparsable data makes the lookups
 * return null instead of throwing.
 */
package com.elvano.adsdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Example: with {"extr":{"extend":"{\"buy\":{...}}"}} and eventId "buy", the direct lookup
     * misses, so extend is parsed and its inner "buy" object is returned. A missing extend gives
     * "" from optString, and the result is null.
     */
    public static JSONObject getEventData(String eventId, JSONObject jsonData) {
        if (TextUtils.isEmpty(eventId) ) {
            AdLog.e("getEventData","eventId is null");
            return null;
        }
        if (jsonData == null) {
            AdLog.e("getEventData","jsonData is null");
            return null;
        }
        JSONObject eventJsonData = null;
        JSONObject extrJsonObj = jsonData.optJSONObject("extr");
        if (extrJsonObj == null) {
            return null;
        }
        // A direct entry wins; extend is parsed only when no direct entry exists.
        eventJsonData = extrJsonObj.optJSONObject(eventId);
        if (eventJsonData == null) {
            // A malformed extend string is printed as a stack trace and gives null.
            try {
                String extendJsonStr = extrJsonObj.optString("extend");
                if (!TextUtils.isEmpty(extendJsonStr)) {
                    JSONObject extendJsonObj = new JSONObject(extendJsonStr);
                    if (extendJsonObj != null) {
                        eventJsonData = extendJsonObj.optJSONObject(eventId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return eventJsonData;
    }

    /**
     * 获取远程开关参数
     *
     * @param eventId
     * @return
     */
    public static JSONObject getConfigData(String eventId, JSONObject jsonData) {
        if (TextUtils.isEmpty(eventId) ) {
            AdLog.e("getConfigData","eventId is null");
            return null;
        }
        if (jsonData == null) {
            AdLog.e("getConfigData","jsonData is null");
            return null;
        }
        JSONObject configJsonData = null;
        JSONObject extrJsonObj = jsonData.optJSONObject("extr");
        if (extrJsonObj == null) {
            AdLog.e("getConfigData","extr is null");
            return null;
        }

        // remoteConfig takes priority. extend is used only when remoteConfig is missing or empty,
        // not when remoteConfig lacks eventId.
        String configStr = extrJsonObj.optString("remoteConfig");
        if (TextUtils.isEmpty(configStr)) {
            configStr = extrJsonObj.optString("extend");
        }
        try {
            if (!TextUtils.isEmpty(configStr)) {
                configJsonData = new JSONObject(configStr).optJSONObject(eventId);
            }
        } catch (Exception e) {
            AdLog.d("getConfigData", "remoteConfig 参数解析异常 = " + e.getMessage());
            e.printStackTrace();
        }
        return configJsonData;
    }

    /**
     * Looks in the data map first, then falls back to the config entry's event_value. The result
     * may be null or empty, so callers test it with TextUtils.isEmpty.
     */
    public static String getEventValue(JSONObject jsonData,Map<String, String> data) {
        String eventValue = null;
        if(data != null){
            eventValue = data.get("event_value");
        }
        if (TextUtils.isEmpty(eventValue)) {
            if (jsonData != null) {
                eventValue = jsonData.optString("event_value");
            }
        }
        return eventValue;
    }

    /**
     * Only the data map is consulted; there is no config fallback.
     */
    public static String getAfEventValue(Map<String, String> data) {
        String eventValue = null;
        if(data != null){
            eventValue = data.get("af_event_value");
        }
        return eventValue;
    }


    /**
     * Lines are joined with no separator. On any read failure the text read so far, possibly "",
     * is returned.
     */
    public static String readFileToString(Context context, String fileName) {
        String content = "";
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(fileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                content += line;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes every space, tab and line break, including those inside JSON string values, so
        // "a b" becomes "ab".
        content = content.replace("\n", "").replace(" ", "").replace("\t", "").replace("\r", "");
        AdLog.d("JsonUtil", "readFileToString content=" + content);
        return content;
    }
}
