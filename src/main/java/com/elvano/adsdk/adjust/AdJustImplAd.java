/*
 * Forwards game lifecycle calls and tracked events to the Adjust SDK through one shared instance.
 * appOnCreate must run first. It parses the adSdkInfo JSON and keeps it in jsonData for event
 * lookup. It also keeps the currency, starts Adjust in production or sandbox mode, and attaches
 * the YZIDManager id as a session callback parameter. init and onNewIntent hand the Activity
 * intent's data to Adjust as an opened URL, while onResume and onPause mirror the Activity state.
 * track maps a game event id to a configured Adjust event name and, for ad_pay, attaches revenue.
 */
package com.elvano.adsdk.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.elvano.adsdk.base.AdvertHttp;
import com.elvano.adsdk.base.AdvertLogInfo;
import com.elvano.adsdk.util.AdLog;
import com.elvano.adsdk.util.JsonUtil;
import com.elvano.analysis.yzid.YZIDManager;
import com.elvano.bcore.module.ad.AdvertTemplate;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

public class AdJustImplAd extends AdvertTemplate {
	private static String TAG = "AdJustImplAd";
	private static AdJustImplAd adJustImplAd;
	private JSONObject jsonData;
	private String currency;
	private Activity mAct;

	private AdJustImplAd() {
	}

	/**
	 * Lazily creates the shared instance on the first call and returns that same object on every
	 * later call.
	 */
	public static AdJustImplAd getInstance() {
		if(adJustImplAd == null) {
			adJustImplAd = new AdJustImplAd();
		}
		return  adJustImplAd;
	}

	/**
	 * 如果渠道需要在 Application 中的 attachBaseContext 初始化
	 * 
	 * @param application
	 * @param context
	 * @param adSdkInfo
	 */
	@Override
	public void attachBaseContext(Application application, Context context, String adSdkInfo) {
		super.attachBaseContext(application, context, adSdkInfo);
	}


	@Override
	public void appOnCreate(Context context, String adSdkInfo) {
		// Without adSdkInfo nothing is started, and jsonData and currency stay unset.
		if (TextUtils.isEmpty(adSdkInfo)) {
			AdLog.e(TAG, "AdJustImplAd appOnCreate Failure, adSdkInfo is null!");
			return;
		}

		String elvanoId=null ;
		// The id lookup has its own try so that a failure there still lets Adjust start; elvanoId
		// then stays null.
		try {
			elvanoId = YZIDManager.getInstance().getYZID(context);
		} catch (Exception e) {
			AdLog.d(TAG,"AdJust 获取游族id失败");
		}
		try {
			jsonData = new JSONObject(adSdkInfo);
			// All settings sit under "extr". If it is absent, jsonObject is null and the next call
			// throws; that is caught below, so Adjust is not started.
			JSONObject jsonObject = jsonData.optJSONObject("extr");
			String appToken = jsonObject.optString("appToken");
			String isTest = jsonObject.optString("isTest");
			currency = jsonObject.optString("currency");
			String environment = "production";
			// Only the exact value "1" selects sandbox; an empty, missing or other value keeps
			// production.
			if (!TextUtils.isEmpty(isTest)) {
				if (isTest.equals("1")) {
					//测试模式
					environment = "sandbox";
				}
			}
			AdLog.d(TAG,"AdJust 目前使用模式: "+environment);
			AdjustConfig config = new AdjustConfig(context, appToken, environment);
			config.setLogLevel(LogLevel.VERBOSE);
			Adjust.onCreate(config);
			
			AdLog.d(TAG,"AdJust elvano_id = "+elvanoId);

			// Sent as a session callback parameter after Adjust is created; an empty or null id is
			// sent as "0".
			Adjust.addSessionCallbackParameter("yzid", TextUtils.isEmpty(elvanoId) ? "0" : elvanoId);

			AdLog.d(TAG, "AdJustImplAd appOnCreate init success");
		} catch (Exception e) {
			AdLog.e(TAG, "AdJustImplAd appOnCreate JSONException:" + e);
		}
	}

	/**
	 * 游戏入口 Activity 中 onCreate 方法中调用 作用用于初始化 sdk，准备数据等
	 * 
	 * @param activity
	 * @param adSdkInfo
	 */
	@Override
	public void init(Activity activity, String adSdkInfo) {
		mAct = activity;
		if (TextUtils.isEmpty(adSdkInfo)) {
			AdLog.e(TAG, "AdJustImplAd init Failure, adSdkInfo is null!");
			return;
		}
		// The intent data can be null when the Activity was not opened from a link; it is passed
		// to Adjust either way.
		Uri uri = activity.getIntent().getData();
		Adjust.appWillOpenUrl(uri, activity);
	}


	/**
	 * Maps Activity resume and pause to Adjust's session calls; the other callbacks do nothing.
	 */
	private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

		@Override
		public void onActivityStarted(Activity activity) {}

		@Override
		public void onActivityStopped(Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

		@Override
		public void onActivityDestroyed(Activity activity) {}
	}

	@Override
	public void track(String eventId, Map<String, String> map) {
		// Looks up eventId in the JSON kept by appOnCreate. Events with no config or an empty
		// event_name are neither sent nor reported.
		JSONObject jsonValue = JsonUtil.getEventData(eventId, jsonData);
		if (jsonValue != null) {
			String eventName = jsonValue.optString("event_name");
			String eventValue = JsonUtil.getEventValue(jsonValue, map);
			if (!TextUtils.isEmpty(eventName)) {
				AdjustEvent adjustEvent = new AdjustEvent(eventName);

				// Only ad_pay carries revenue: "4.99" parses to 4.99 and is sent in the configured
				// currency. A non-numeric value is logged, and the event still goes out without
				// revenue.
				if (!TextUtils.isEmpty(eventId) && eventId.equals("ad_pay")) {
					if (!TextUtils.isEmpty(eventValue)) {
						try {
							BigDecimal revenue = new BigDecimal(eventValue);
							adjustEvent.setRevenue(revenue.doubleValue(), currency);
							AdLog.d(TAG,"当前货币单位: "+currency);
						}catch (Exception e){
							e.printStackTrace();
							AdLog.d(TAG,"金额转换错误: "+e.getMessage());
						}
					}
				}

				// The raw value is also added as a callback parameter, so ad_pay sends it both as
				// revenue and as event_value.
				if (!TextUtils.isEmpty(eventValue)) {
					adjustEvent.addCallbackParameter("event_value", eventValue);
				}
				Adjust.trackEvent(adjustEvent);
				AdLog.d(TAG, "eventId:" + eventId + "; eventName:" + eventName + "; eventValue;" + eventValue);
				// Each event sent to Adjust is also reported through AdvertHttp under the "AdJust"
				// tag.
				AdvertHttp.getCallHttp(AdvertLogInfo.getInstance().toMapParams("AdJust", eventId, eventName, eventValue) );
			}
		}
	}

	@Override
	public void onStart() {
	}

	/**
	 * 游戏入口 Activity 中 onResume 方法中调用
	 */
	@Override
	public void onResume() {
		Adjust.onResume();
	}

	/**
	 * 游戏入口 Activity 中 onPause 方法中调用
	 */
	@Override
	public void onPause() {
		Adjust.onPause();
	}

	@Override
	public void onStop() {
	}

	/**
	 * 游戏入口 Activity 中 onNewIntent 方法中调用 把深度链接交给 adjust
	 * 
	 * @param intent
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Uri uri = intent.getData();
		// Relies on init having stored mAct; the Activity is passed along with the new intent's
		// URL.
		Adjust.appWillOpenUrl(uri, mAct);
	}
}
