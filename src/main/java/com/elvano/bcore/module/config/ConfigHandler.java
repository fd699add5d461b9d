/*
 * Holds one process-wide configuration object, which ConfigModule replaces at startup; until then
 * every lookup sees an empty object.
 */
package com.elvano.bcore.module.config;

import org.json.JSONObject;

/**
 * SDK配置, 来自assets中bcore_config.json里config模块的配置<br>
 */
public class ConfigHandler {

    private static final ConfigHandler mInstance = new ConfigHandler();
    private JSONObject mConfig = new JSONObject();

    public static ConfigHandler getInstance() {
        return mInstance;
    }

    public void setConfig(JSONObject config) {
        mConfig = config;
    }

    /**
     * @return key对应的配置, 没有时为defaultValue
     */
    public String getConfigInfo(String key, String defaultValue) {
        // Non-string values are converted to text, e.g. 3 comes back as "3".
        return mConfig.has(key) ? mConfig.optString(key) : defaultValue;
    }
}
