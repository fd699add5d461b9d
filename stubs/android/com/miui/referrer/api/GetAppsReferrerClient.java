package com.miui.referrer.api;

import android.content.Context;

/**
 * Stand-in for Xiaomi's app-store referrer API (GetApps), which AppsFlyer links against and no
 * registry serves. The device store is absent here: a connection reports SERVICE_UNAVAILABLE.
 */
public class GetAppsReferrerClient {

    public static final int SERVICE_UNAVAILABLE = 1;

    public static final Companion Companion = new Companion();

    public void startConnection(GetAppsReferrerStateListener listener) {
        // Calls the listener at once with SERVICE_UNAVAILABLE, unlike the real client, which
        // answers only after trying the store.
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        return new GetAppsReferrerDetails();
    }

    public void endConnection() {
    }

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }
}
