/*
 * Forwards tracked events to the Facebook App Events logger and sends each one to the HTTP report
 * as well. init must run first: it keeps the Activity and parses the JSON config that track looks
 * events up in. While jsonData is null, track does nothing. For each event id, JsonUtil supplies
 * the configured entry and its value. The event is logged under its event_name and flushed, and
 * AdvertLogInfo then builds the parameters passed to AdvertHttp.getCallHttp.
 */
package com.elvano.adsdk.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.elvano.adsdk.base.AdvertHttp;
import com.elvano.adsdk.base.AdvertLogInfo;
import com.elvano.adsdk.util.AdLog;
import com.elvano.adsdk.util.JsonUtil;
import com.elvano.bcore.module.ad.AdvertTemplate;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImplAd extends AdvertTemplate {

    private Activity act;
    /**
     * Lazily created singleton; the constructor is private, so getInstance is the only way in.
     */
    private static FacebookImplAd facebookImplAd = null;
    private static String TAG = "FacebookImplAd";
    private FacebookImplAd() {
        super();
    }

    private JSONObject jsonData;

    public static FacebookImplAd getInstance() {
        if (facebookImplAd == null) {
            facebookImplAd = new FacebookImplAd();
        }
        return facebookImplAd;
    }

    /**
    * 广告executor 初始化
    *
    * @param ctx
    */
    public void init(Activity ctx, String jsonStr) {
        // The Activity is kept even when jsonStr is empty, but in that case the SDK is not
        // initialized and jsonData is left as it was.
        this.act = ctx;
        if(TextUtils.isEmpty(jsonStr)){
            return;
        }

        try {
            // If parsing throws, sdkInitialize is skipped and jsonData keeps its previous value.
            jsonData = new JSONObject(jsonStr);
            FacebookSdk.sdkInitialize(ctx.getApplicationContext());
            AdLog.d(TAG,"FacebookSdk init success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
    * 广告跟踪事件
    *
    * @param eventId
    * @param data    统计内容
    */
    public void track(String eventId, Map<String, String> data) {

        // Null when the event id is empty, when no config has been parsed, or when the id is found
        // neither under extr nor in extr.extend.
        JSONObject eventJsonData = JsonUtil.getEventData(eventId, jsonData) ;
        if (eventJsonData == null) {
            return;
        }

        // A new logger is built on each call from the Activity saved by init.
        AppEventsLogger fbLogger = AppEventsLogger.newLogger(act);
        String eventName;
        String eventValue;
        eventName = eventJsonData.optString("event_name");
        // A non-empty event_value in data wins over the one in the config entry.
        eventValue = JsonUtil.getEventValue(eventJsonData,data);
        // Entries without an event_name are dropped, and no report is sent for them.
        if (!TextUtils.isEmpty(eventName)) {
            if (!TextUtils.isEmpty(eventValue)) {
                // A non-empty value is sent as the event_value parameter; otherwise the bare event
                // is logged.
                Bundle bundle = new Bundle();
                bundle.putString("event_value", eventValue);
                fbLogger.logEvent(eventName, bundle);
            } else {
                fbLogger.logEvent(eventName);
            }
            // Asks the SDK to send its queued events now.
            fbLogger.flush();
            AdLog.d(TAG,"eventId:" + eventId + "; eventName:" + eventName + "; eventValue;" + eventValue);
            AdvertHttp.getCallHttp(AdvertLogInfo.getInstance().toMapParams("Facebook", eventId, eventName, eventValue));
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

}
