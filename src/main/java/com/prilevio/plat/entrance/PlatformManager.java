package com.prilevio.plat.entrance;

import android.content.Context;

import com.prilevio.plat.utils.UrlUtils;

/**
 * The platform's set-up as the game gives it: init reads the platform's addresses (the app's
 * pd_url_base) into the url data. Before init the platform URL is null.
 */
public class PlatformManager {

    private static PlatformManager instance;
    /**
     * Not null itself, so getPlatUrl can be called before init and returns null.
     */
    private UrlData urlData = new UrlData(null);

    /**
     * Synchronized, so callers on several threads share one instance.
     */
    public static synchronized PlatformManager getInstance() {
        if (instance == null) {
            instance = new PlatformManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Each call replaces the url data with a fresh read from the context.
        urlData = new UrlData(UrlUtils.getPlatformUrl(context));
    }

    public UrlData getUrlData() {
        return urlData;
    }

    /** The platform's addresses. */
    public static class UrlData {
        private final String platUrl;

        public UrlData(String platUrl) {
            this.platUrl = platUrl;
        }

        public String getPlatUrl() {
            return platUrl;
        }
    }
}
