/*
 * Connects the game to the AppsFlyer SDK through one shared instance, covering attribution setup,
 * event logging, deferred deep links and invite links. appOnCreate must run first. It parses
 * adSdkInfo into jsonData, keeps the oneLinkId and scheme that getRecommendLink later needs,
 * configures and starts AppsFlyer, and attaches the YZIDManager id and a fingerprint id as
 * additional data. init stores the Activity that the deep link listener, track and
 * getRecommendLink all use. It then sets the additional data again once the Firebase app instance
 * id arrives. Deep link and invite link results go back to the game through
 * AdverCallback.extraResult.
 */
package com.elvano.adsdk.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elvano.adsdk.base.AdvertHttp;
import com.elvano.adsdk.base.AdvertLogInfo;
import com.elvano.adsdk.util.AdLog;
import com.elvano.adsdk.util.JsonUtil;
import com.elvano.adsdk.util.Tools;
import com.elvano.analysis.yzid.YZIDManager;
import com.elvano.bcore.module.ad.AdverCallback;
import com.elvano.bcore.module.ad.AdvertTemplate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerImplAd extends AdvertTemplate {
	private static String TAG = "AppsflyerImplAd";
	private static AppsflyerImplAd appsflyerImplAd;
	private JSONObject jsonData;
	private Activity act;
	private String oneLinkId = null;
	private String scheme = null;
	private String elvanoId = null;
	private String channel = null;

	private AppsflyerImplAd() {
	}

	/**
	 * Lazily creates the shared instance on the first call and returns that same object on every
	 * later call.
	 */
	public static AppsflyerImplAd getInstance() {
		if (appsflyerImplAd == null) {
			appsflyerImplAd = new AppsflyerImplAd();
		}
		return appsflyerImplAd;
	}

	/**
	 * 如果渠道需要在 Application 中的 onCreate 初始化，在 super 之后
	 * 
	 * @param context
	 * @param adSdkInfo
	 */
	@Override
	public void appOnCreate(Context context, String adSdkInfo) {
		super.appOnCreate(context, adSdkInfo);

		if (TextUtils.isEmpty(adSdkInfo)) {
			AdLog.e(TAG, "AppsflyerImplAd appOnCreate Failure, adSdkInfo is null!");
			return;
		}

		try {
			// A failed lookup leaves elvanoId null. Every place that reports it substitutes "0".
			elvanoId = YZIDManager.getInstance().getYZID(context);
		} catch (Exception e) {
			AdLog.d(TAG, "Appsflyer 获取游族id失败");
		}

		try {
			// The listener only logs what AppsFlyer reports; conversion and attribution data is
			// neither stored nor forwarded.
			AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

				@Override
				public void onConversionDataSuccess(Map<String, Object> conversionData) {
					AdLog.d(TAG,"onConversionDataSuccess = ");
					for (String attrName : conversionData.keySet()) {
						AdLog.d("AppsFlyer_6.2.0",
								"conversionDataListener: onConversionDataSuccess, attribute: " + attrName + " = " + conversionData.get(attrName));
					}
				}

				@Override
				public void onConversionDataFail(String errorMessage) {
					AdLog.d(TAG,"conversionDataListener: onConversionDataFail|" + errorMessage);
				}

				@Override
				public void onAppOpenAttribution(Map<String, String> attributionData) {
					AdLog.d(TAG,"conversionDataListener: onAppOpenAttribution");
					// Print all received parameter keys.
					for (String attrName : attributionData.keySet())
						AdLog.d("AppsFlyer_6.2.0","onAppOpen_attribute: " + attrName + " = " + attributionData.get(attrName));
				}

				@Override
				public void onAttributionFailure(String errorMessage) {
					AdLog.d(TAG,"conversionDataListener: onAttributionFailure|" + errorMessage);
				}
			};
			jsonData = new JSONObject(adSdkInfo);
			JSONObject jsonObject = jsonData.optJSONObject("extr");
			// Keys come from the "extr" object. A missing object makes this line throw, which is
			// caught at the end, so AppsFlyer is never started. Missing keys give empty strings.
			String devKey = jsonObject.optString("devkey");
			scheme = jsonObject.optString("scheme");
			oneLinkId=jsonObject.optString("oneLinkId");
			AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
			AppsFlyerLib.getInstance().setDebugLog(true);
			AppsFlyerLib.getInstance().setCollectIMEI(false);
			AppsFlyerLib.getInstance().setCollectAndroidID(false);

			String getoaid = jsonObject.optString("getoaid");
			AdLog.d(TAG,"getoaid = "+getoaid);
			// Only "0" turns OAID collection on; an empty or any other value turns it off.
			if (!TextUtils.isEmpty(getoaid)) {
				if (getoaid.equals("0")) {
					AppsFlyerLib.getInstance().setCollectOaid(true); //收集oaid
					AdLog.d(TAG,"收集oaid");
				} else {
					AppsFlyerLib.getInstance().setCollectOaid(false);//不收集oaid
					AdLog.d(TAG,"不收集oaid");
				}
			} else {
				AppsFlyerLib.getInstance().setCollectOaid(false);//不收集oaid
				AdLog.d(TAG,"不收集oaid");
			}


			// init comes before start, and both receive the application context rather than the
			// context passed in.
			AppsFlyerLib.getInstance().init(devKey, conversionDataListener, context.getApplicationContext());
			AppsFlyerLib.getInstance().start(context.getApplicationContext());

			AdLog.d(TAG, "elvano_id = " + elvanoId);

			// This first set lacks the Firebase id; init's success listener sets the data again
			// with the same keys plus firebaseInstanceId.
			Map<String, Object> additionalData = new HashMap<>();
			additionalData.put("yzid", TextUtils.isEmpty(elvanoId) ? "0" : elvanoId);
			additionalData.put("client_id", TextUtils.isEmpty(elvanoId) ? "0" : elvanoId);
			additionalData.put("fingerprint_id", Tools.getFingerprintId(context));

			AppsFlyerLib.getInstance().setAdditionalData(additionalData);

			AdLog.d(TAG, "AppsflyerImplAd appOnCreate init success");
		} catch (Exception e) {
			AdLog.w(TAG, "AppsflyerImplAd JSONException: " + e.getLocalizedMessage());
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
		act = activity;
		// Unlike appOnCreate, an empty adSdkInfo here is only logged, and the Firebase and deep
		// link setup below still runs.
		if (TextUtils.isEmpty(adSdkInfo)) {
			AdLog.e(TAG, "AppsflyerImplAd init Failure, adSdkInfo is null!");
		}

		// Completes asynchronously. The keys from appOnCreate are rebuilt here next to the
		// Firebase id, and an empty instance id is sent as "0".
		FirebaseAnalytics.getInstance(activity).getAppInstanceId().addOnSuccessListener(
				new OnSuccessListener<String>() {
					@Override
					public void onSuccess(String firebaseAppInstanceId) {
						Map<String, Object> additionalData = new HashMap<>();
						additionalData.put("yzid", TextUtils.isEmpty(elvanoId) ? "0" : elvanoId);
						additionalData.put("client_id", TextUtils.isEmpty(elvanoId) ? "0" : elvanoId);
						additionalData.put("fingerprint_id", Tools.getFingerprintId(act));
						additionalData.put("firebaseInstanceId", TextUtils.isEmpty(firebaseAppInstanceId) ? "0" : firebaseAppInstanceId);

						AppsFlyerLib.getInstance().setAdditionalData(additionalData);

						AdLog.d(TAG, "firebaseAppInstanceId = " + firebaseAppInstanceId);
					}
				});
		AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
			@Override
			public void onDeepLinking(DeepLinkResult deepLinkResult) {
				AdLog.d(TAG,"subscribeForDeepLink onDeepLinking = ");
				DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
				if (dlStatus == DeepLinkResult.Status.FOUND) {
					AdLog.d("AppsFlyer_6.2.0", "有深度链接");
					DeepLink deepLinkObj = deepLinkResult.getDeepLink();
					try {
						AdLog.d("AppsFlyer_6.2.0", "DeepLink数据 is: " + deepLinkObj.toString());
						// Only deferred deep links go on to the game callback; a direct deep link,
						// or an error while reading the data, returns here.
						if (!deepLinkObj.isDeferred()) {
							AdLog.d("AppsFlyer_6.2.0", "这是一个普通的深度链接");
							return;
						}
						AdLog.d("AppsFlyer_6.2.0", "这是一个延迟深度链接");
					} catch (Exception e) {
						AdLog.d("AppsFlyer_6.2.0", "DeepLink数据返回为空");
						return;
					}

					/*
					 * 回调给应用deepLinkSpread游戏服信息
					 * */
					final SharedPreferences sharedPreferences = act.getSharedPreferences("OVERSEA_AD_DATA", Context.MODE_PRIVATE);
					boolean firstAppCallback = sharedPreferences.getBoolean("firstAppCallback", false);
					AdLog.d(TAG,"firstAppCallback = "+firstAppCallback);
					if (!firstAppCallback) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The Handler is created on the UI thread, so the task runs there
								// 2000 ms later.
								final Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											JSONObject deepLinkSpread = new JSONObject();
											// inviteId, roleId and serverId are the parameters
											// getRecommendLink puts into invite links, so a link
											// made by one player returns them here.
											deepLinkSpread.put("inviteId", deepLinkObj.getStringValue("inviteId"));
											deepLinkSpread.put("roleId", deepLinkObj.getStringValue("roleId"));
											deepLinkSpread.put("serverId", deepLinkObj.getStringValue("serverId"));
											// The device id reported back is the elvano id, or "0"
											// when it is empty.
											deepLinkSpread.put("thirdDeviceId", TextUtils.isEmpty(elvanoId) ? "0" : elvanoId);
											AdverCallback.extraResult("deeplinkSpread",1,"deeplink spread success",deepLinkSpread);

											sharedPreferences.edit().putBoolean("firstAppCallback", true).apply();
											AdLog.d("AppsFlyer_6.2.0", "deeplinkSpread object = " + deepLinkSpread.toString());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 2000);
							}
						});
					}

					try {
						AdLog.d("AppsFlyer_6.2.0", "DeepLink将继续前进 to: " + deepLinkObj.getDeepLinkValue());
					} catch (Exception e) {
						AdLog.d("AppsFlyer_6.2.0", "在DeepLink数据中没有发现自定义参数 deep_link_value");
					}
				}else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
					AdLog.d("AppsFlyer_6.2.0", "深度链接没有找到");

				} else {
					AdLog.d("AppsFlyer_6.2.0", "获取深度链接数据时出错 data: "
							+ deepLinkResult.getError().toString());
				}
			}
		});
	}

	/**
	 * 事件传值
	 * 
	 * @param eventId
	 * @param map
	 */
	@Override
	public void track(String eventId, Map<String, String> map) {
		// Events without a config entry in jsonData are ignored entirely, including the HTTP
		// report.
		JSONObject jsonValue = JsonUtil.getEventData(eventId, jsonData);
		if (jsonValue != null) {
			Map<String, Object> eventParams = new HashMap<>();
			String eventName = jsonValue.optString("event_name");
			String eventValue = JsonUtil.getEventValue(jsonValue, map);


			// Extra game fields, given as a JSON string, are copied in first, so event_value and
			// the purchase keys below overwrite any field with the same name.
			String afEventValue = JsonUtil.getAfEventValue(map);
			if(!TextUtils.isEmpty(afEventValue) ){
				afEventValue(eventParams,afEventValue);
			}

			if (!TextUtils.isEmpty(eventValue)) {
				eventParams.put("event_value", eventValue);
			}

			// An ad_pay event whose name contains af_purchase becomes a standard purchase.
			// "af_purchase_USD" splits into af, purchase and USD, so af_purchase is logged with
			// af_revenue = eventValue and af_currency = "USD". A name with fewer than three parts
			// is logged as is.
			if (!TextUtils.isEmpty(eventId) && "ad_pay".equals(eventId)
					&& !TextUtils.isEmpty(eventName) && eventName.contains("af_purchase")
					&& !TextUtils.isEmpty(eventValue)) {
				String[] eventNames = eventName.split("\\_");
				if (eventNames.length >= 3) {
					String currency = eventNames[2];
					eventParams.put("af_revenue", eventValue);
					eventParams.put("af_currency", currency);
					AppsFlyerLib.getInstance().logEvent(act, "af_purchase", eventParams);
					// Renamed so that the log and HTTP report below show the name actually sent.
					eventName = "af_purchase";
				} else {
					AppsFlyerLib.getInstance().logEvent(act, eventName, eventParams);
				}
			} else if (!TextUtils.isEmpty(eventName)) {
				AppsFlyerLib.getInstance().logEvent(act, eventName, eventParams);
			}
			AdLog.d(TAG, "eventId:" + eventId + "; eventName:" + eventName + "; eventValue:" + eventValue);
			AdvertHttp.getCallHttp(AdvertLogInfo.getInstance().toMapParams("Appsflyer",eventId,eventName,eventValue));
		}
	}

	/**
	 * Copies each key of a JSON object into eventParams as a string, skipping empty keys and values.
	 * Input that is not JSON is logged and leaves eventParams unchanged.
	 */
	private void afEventValue(Map<String, Object> eventParams, String eventValue) {
		AdLog.d(TAG,"透传多个字段,游戏传递的eventValue: "+eventValue);
		try {
			JSONObject jsonObject = new JSONObject(eventValue);
			// 使用迭代器遍历
			for(Iterator<String> iter = jsonObject.keys(); iter.hasNext();){
				String key = iter.next();
				// getString turns numbers and booleans into text, so {"level":5} adds level = "5".
				String value = jsonObject.getString(key);
				AdLog.d(TAG,"key: "+key +" ,value: "+value );
				if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					eventParams.put(key, value);
				}
			}
		} catch (Exception e){
			AdLog.d(TAG,"游戏透传多个字段,eventValue解析失败,eventValue是否是json格式");
		}
	}

	/**
	 * 生成邀请链接
	 * 
	 * @param extralData
	 */
	@Override
	public void getRecommendLink(final Map<String,Object> extralData) {

		if(extralData != null){
			AdLog.d(TAG,"getRecommendLink gradeMap = "+extralData.toString());
		}
		// The channel is reset on every call.
		channel = null;
		String roleId = null;
		String serverId = null;
		String inviteId = null;
		try {
			// The casts sit inside the try: a non-string value throws and produces the
			// parse-failure result below.
			if (extralData != null && extralData.containsKey("channel")) {
				channel = (String) extralData.get("channel");
			}
			// roleId, serverId and inviteId are each required, and the first missing key ends the
			// call with a -1 result naming it. A key that is present with a null value still
			// passes.
			if (extralData != null && extralData.containsKey("roleId")) {
				roleId = (String) extralData.get("roleId");
			} else {
				AdLog.d(TAG,"生成邀请链接失败,roleId is null");
				AdverCallback.extraResult("getRecommendLink",-1,"生成邀请链接失败,roleId is null","");
				return;
			}
			if (extralData != null && extralData.containsKey("serverId")) {
				serverId = (String) extralData.get("serverId");
			} else {
				AdLog.d(TAG,"生成邀请链接失败,serverId is null");
				AdverCallback.extraResult("getRecommendLink",-1,"生成邀请链接失败,serverId is null","");
				return;
			}
			if (extralData != null && extralData.containsKey("inviteId")) {
				inviteId = (String) extralData.get("inviteId");
			} else {
				AdLog.d(TAG,"生成邀请链接失败,inviteId is null");
				AdverCallback.extraResult("getRecommendLink",-1,"生成邀请链接失败,inviteId is null","");
				return;
			}
		} catch (Exception e) {
			AdverCallback.extraResult("getRecommendLink",-1,"getRecommendLink fail, 参数解析错误","");
			AdLog.d(TAG, "getRecommendLink is error" + e.getLocalizedMessage());
			return;
		}

		// The OneLink id from appOnCreate is set before the invite URL generator is created.
		if(!TextUtils.isEmpty(oneLinkId)){
			AppsFlyerLib.getInstance().setAppInviteOneLink(oneLinkId);
		}

		// act is set by init; without it no link can be generated, and the game gets a -1 result.
		if (act == null) {
			AdLog.d(TAG, "act为空,初始化数据异常,请重新先初始化");
			AdverCallback.extraResult("getRecommendLink",-1,"初始化数据异常","");
			return;
		}
		LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(act);
		// An empty or absent channel defaults to "elvano".
		// The invite is logged with this call's channel, the one the link was made with.
		final String linkChannel = TextUtils.isEmpty(channel) ? "elvano" : channel;
		linkGenerator.setChannel(linkChannel);

		linkGenerator.addParameter("roleId",roleId);
		linkGenerator.addParameter("serverId",serverId);
		linkGenerator.addParameter("inviteId",inviteId);

		// The scheme kept by appOnCreate is used as the brand domain of the generated link.
		linkGenerator.setBrandDomain(scheme);
		CreateOneLinkHttpTask.ResponseListener responseListener = new CreateOneLinkHttpTask.ResponseListener() {
			@Override
			public void onResponse(String oneLinkUrl) {
				AdLog.d(TAG, "af返回邀请链接: " + oneLinkUrl);
				AdverCallback.extraResult("getRecommendLink",1,"getRecommendLink success",oneLinkUrl);
				Map<String, String> inviteParams = new HashMap();

				// Every entry of extralData, including channel, is logged with the invite as text;
				// a null value stays null.
				for (Map.Entry<String, Object> entry : extralData.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();

					// 使用自定义的方法转换Object为String
					String stringValue = objToString(value);
					inviteParams.put(key, stringValue);
				}
				ShareInviteHelper.logInvite(act, linkChannel, inviteParams);
			}

			@Override
			public void onResponseError(String error) {
				AdLog.d(TAG, "getRecommendLink失败,onResponseError url: " + error);
				AdverCallback.extraResult("getRecommendLink",-1,"getRecommendLink fail","");
			}
		};
		linkGenerator.generateLink(act, responseListener);
	}

	/**
	 * Returns null for null instead of the text "null", so absent values stay absent in the invite
	 * parameters.
	 */
	private static String objToString(Object obj){
		if(obj == null){
			return null;
		}
		return obj.toString();
	}

	/**
	 * These lifecycle methods do nothing; AppsFlyer is started once from appOnCreate with the
	 * application context.
	 */
	@Override
	public void onStart() {
	}

	/**
	 * 游戏入口 Activity 中 onResume 方法中调用
	 */

	@Override
	public void onResume() {
	}

	/**
	 * 游戏入口 Activity 中 onPause 方法中调用
	 */

	@Override
	public void onPause() {
	}

	/**
	 * 游戏入口 Activity 中 onStop 方法中调用
	 */

	@Override
	public void onStop() {
	}
}
