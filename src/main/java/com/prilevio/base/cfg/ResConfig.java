package com.prilevio.base.cfg;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK settings the app ships in assets/gama_config.properties.
 */
public class ResConfig {

    private static final String CONFIG_FILE = "gama_config.properties";

    /**
     * The value of {@code key} in the assets properties; empty when the file or the key is absent.
     */
    public static String getConfigInAssetsProperties(Context context, String key) {
        Properties properties = new Properties();
        // try-with-resources closes the asset stream even when loading fails; a missing file
        // throws here and yields the empty string.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            return "";
        }
        // An absent key also yields the empty string.
        return properties.getProperty(key, "");
    }
}
