package com.miui.referrer.api;

/**
 * Stand-in for Xiaomi's app-store referrer API (GetApps), which AppsFlyer links against and no
 * registry serves: the listener AppsFlyer implements.
 */
public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
