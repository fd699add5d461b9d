package com.elvano.adsdk.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvano.adsdk.base.AdvertHttp;
import com.elvano.adsdk.base.AdvertLogInfo;
import com.elvano.adsdk.util.AdLog;
import com.elvano.adsdk.util.JsonUtil;
import com.elvano.bcore.module.ad.AdvertTemplate;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton bridge to Firebase Analytics: init keeps the config and the analytics instance, track
 * logs the mapped event (with event_value when there is one) and reports it.
 */
public class FrieBaseImplAd extends AdvertTemplate {

    private static final String TAG = "FrieBaseImplAd";
    private static FrieBaseImplAd frieBaseImplAd;
    private FirebaseAnalytics analytics;
    private JSONObject jsonData;

    private FrieBaseImplAd() {
    }

    public static FrieBaseImplAd getInstance() {
        if (frieBaseImplAd == null) {
            frieBaseImplAd = new FrieBaseImplAd();
        }
        return frieBaseImplAd;
    }

    @Override
    public void init(Activity activity, String adSdkInfo) {
        if (TextUtils.isEmpty(adSdkInfo)) {
            AdLog.e(TAG, "FrieBaseImplAd init Failure, adSdkInfo is null!");
            return;
        }
        try {
            jsonData = new JSONObject(adSdkInfo);
            analytics = FirebaseAnalytics.getInstance(activity);
            AdLog.d(TAG, "FirebaseAnalytics init success");
        } catch (Exception e) {
            AdLog.e(TAG, "FrieBaseImplAd init failed: " + e);
        }
    }

    @Override
    public void track(String eventId, Map<String, String> map) {
        JSONObject jsonValue = JsonUtil.getEventData(eventId, jsonData);
        if (jsonValue == null) {
            return;
        }
        String eventName = jsonValue.optString("event_name");
        String eventValue = JsonUtil.getEventValue(jsonValue, map);
        if (!TextUtils.isEmpty(eventName)) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(eventValue)) {
                bundle.putString("event_value", eventValue);
            }
            analytics.logEvent(eventName, bundle);
            AdLog.d(TAG, "eventId:" + eventId + "; eventName:" + eventName + "; eventValue:" + eventValue);
            AdvertHttp.getCallHttp(AdvertLogInfo.getInstance().toMapParams("Firebase", eventId, eventName, eventValue));
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }
}
