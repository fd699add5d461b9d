package com.miui.referrer.api;

/**
 * Stand-in for Xiaomi's app-store referrer API (GetApps): the referrer details AppsFlyer reads.
 * The store is absent here, so there is no referrer.
 */
public class GetAppsReferrerDetails {

    public String getInstallReferrer() {
        return null;
    }

    public String getInstallVersion() {
        return null;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampSeconds() {
        return 0;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return 0;
    }
}
