/*
 * Wraps the AppsFlyer SDK singleton so the app can start attribution tracking and report events.
 * activeAf sets the privacy flags, reads the dev key from the assets config and then initializes
 * and starts the SDK, while the track methods send events through the same shared instance.
 */
package com.velrador.ada.plug.af;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.core.base.utils.PL;
import com.prilevio.base.cfg.ResConfig;

import java.util.Map;

public class GamaAf {
    private static final String TAG = GamaAf.class.getSimpleName();

    public static void activeAf(Context context) {
        // The privacy flags go on the shared instance before the key check, so they are set even
        // when initialization is skipped.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        String key = ResConfig.getConfigInAssetsProperties(context, "gama_ads_appflyer_dev_key");
        // A missing or empty key returns early, and the SDK is then neither initialized nor
        // started.
        if (TextUtils.isEmpty(key)) {
            PL.e("af dev key empty!");
            return;
        }

        // Every callback is empty, so conversion and attribution results are received and ignored.
        AppsFlyerConversionListener afConversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

            }

            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };
        AppsFlyerLib.getInstance().init(key, afConversionListener, context);
        AppsFlyerLib.getInstance().start(context);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValue) {
        // An empty name only skips the log line; the event is still passed on.
        if (!TextUtils.isEmpty(eventName)) {
            Log.i(TAG, "af track " + eventName);
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
    }

    public static void trackEventPurchase(Context context, Map<String, Object> conversionData) {
        Log.i(TAG, "af iab track");
        // Purchases always use the fixed name "af_purchase" with the caller's map as values.
        AppsFlyerLib.getInstance().logEvent(
                context,
                "af_purchase",
                conversionData
        );
    }

    /**
     * These lifecycle hooks do nothing.
     */
    public static void onResume(Context context) {

    }

    public static void onPause(Context context) {

    }

}
