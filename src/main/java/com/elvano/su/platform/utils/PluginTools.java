/*
 * Requests payment orders and login checks from the platform server for channel SDK adapters, and
 * sends the outcomes to CallBackListenerManager listeners. An order request gathers the SDK id
 * looked up by jar name, the server, role and account ids from GameData, the device id and a
 * timestamp in seconds. On success the order id goes to the listeners and the product id mapped by
 * getRelPid goes to the caller. getOrderIdByFCM runs the same flow behind an anti-addiction pay
 * check. loginVerify and getUserInfo first turn a JSON object into a token, and getOtherInfo posts
 * parameters to the other endpoint and unpacks its reply.
 */
package com.elvano.su.platform.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mellerel.bcore.platform.internal.callback.IVerifyCallback;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.IHttpRequestJsonCallBack;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.MelleRelUrlManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.platform.IGetOrderIdCallBack;
import com.mellerel.framework.platform.IVerifyCallBack;
import com.mellerel.framework.platform.MelleRelComImpl;
import com.mellerel.framework.util.DeviceUtil;
import com.elvano.bcore.base.BCoreLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:JAR调用方法统一集合
 */
public class PluginTools extends BaseTools {

	/**
	 * 获取订单号
	 * @param jarName
	 * @param price
	 * @param productType
	 * @param productId
	 * @param productName
	 * @param customInfo
	 * @param gameData
	 * @param callBack
	 */
	public static void getOrderId(String jarName, int price, int productType, final String productId, String productName, String customInfo, GameData gameData, final IOrderIdSuccessCallBack callBack) {
		//sdkid
		final String sdkId = SdkConfig.getInstance().getSdkIdByName(jarName);
		//区服编号
		String serverId = gameData.getServerId();
		//设备号
		String uid = DeviceUtil.getDeviceID(MelleRelManager.getInstance().getActivity());
		//roleId
		String roleId = gameData.getRoleId();
		//时间戳
		String timeStamp = "" + System.currentTimeMillis() / 1000;
		//额外数据
		String extraInfo = gameData.getAccountId();

		// The timestamp is whole seconds as a string, e.g. 12345678 ms becomes "12345", and the
		// extraInfo slot carries the account id from GameData.
		MelleRelComImpl.getOrderId(price, extraInfo, sdkId, serverId, productType, uid, productId, productName, roleId, timeStamp, customInfo, new IGetOrderIdCallBack() {

			@Override
			public void callBack(int code, String orderId, String msg) {
				// Only code 1 counts as success, and the listeners are told before the caller's
				// onSuccess runs, so the order id is already published when the caller continues.
				if (1 == code) {
					CallBackListenerManager.getInstance().callGetOrderIdSuccessResult(orderId, code, msg);

					// The caller receives the value getRelPid derives from the product id and the
					// new order id, not productId itself.
					String currentProductId = getRelPid(productId, orderId);

					callBack.onSuccess(currentProductId, msg);
				} else {
					// On any other code the caller's callback is never invoked; the failure
					// reaches the pay-result listeners with whatever order id the server returned.
					CallBackListenerManager.getInstance().callPayResult(orderId, code);
				}
			}
		});
	}

	/**
	 * Follows the same order flow as getOrderId, but only after DomainComImpl.checkPayFcm passes
	 * for this user and amount; the price goes to the check as a decimal string, e.g. 600 becomes
	 * "600".
	 */
	public static void getOrderIdByFCM(final String jarName, final int price, final int productType, final String productId, final String productName, final String customInfo, final GameData gameData, String fcmChannel, String fcmParam, final Context context, final BaseTools.IOrderIdSuccessCallBack callBack) {
		//验证防沉迷
		DomainComImpl.checkPayFcm(fcmChannel, gameData.getOsdkUserId(), "" + price, fcmParam, context, new IVerifyCallBack() {
			@Override
			public void callBack(int code, String msg) {
				if (code == 1) {//通过验证支付订单
					//sdkid
					final String sdkId = SdkConfig.getInstance().getSdkIdByName(jarName);
					//区服编号
					String serverId = gameData.getServerId();
					//设备号
					String uid = DeviceUtil.getDeviceID(MelleRelManager.getInstance().getActivity());
					//roleId
					String roleId = gameData.getRoleId();
					//时间戳
					String timeStamp = "" + System.currentTimeMillis() / 1000;
					//额外数据
					String extraInfo = gameData.getAccountId();

					MelleRelComImpl.getOrderId(price, extraInfo, sdkId, serverId, productType, uid, productId, productName, roleId, timeStamp, customInfo, new IGetOrderIdCallBack() {

						@Override
						public void callBack(int code, String orderId, String msg) {
							if (1 == code) {
								CallBackListenerManager.getInstance().callGetOrderIdSuccessResult(orderId, code, msg);

								String currentProductId = getRelPid(productId, orderId);

								callBack.onSuccess(currentProductId, msg);
							} else {
								CallBackListenerManager.getInstance().callPayResult(orderId, code);
							}
						}
					});
				} else {//拦截支付
					// A failed check never requests an order; listeners get code -10204 with a
					// message saying the payment was blocked by anti-addiction.
					CallBackListenerManager.getInstance().callPayResult("防沉迷拦截支付", -10204);
				}
			}
		});
	}

	/**
	 * Every outcome goes only to the login-result listeners: -10106 marks a null or empty JSON,
	 * -10107 an empty generated token, and otherwise the server's code and message are passed
	 * through unchanged.
	 */
	public static void loginVerify(String sdkName, JSONObject json) {
		if (json != null && json.length() > 0) {
			String token = MelleRelComImpl.generateTokenEx(json.toString());
			if (TextUtils.isEmpty(token)) {
				CallBackListenerManager.getInstance().callLoginResult("login verify token is empty", -10107);
				return;
			}
			MelleRelComImpl.loginVerify(sdkName, token, new IVerifyCallBack() {
				@Override
				public void callBack(int code, String msg) {
					CallBackListenerManager.getInstance().callLoginResult(msg, code);
				}
			});
		} else {
			CallBackListenerManager.getInstance().callLoginResult("login verify json is empty", -10106);
		}
	}

	/**
	 * Unlike loginVerify, a null or empty JSON or an empty token is only logged, and
	 * verifyCallBack is never called in those cases.
	 */
	public static void getUserInfo(String sdkName, JSONObject json, final IVerifyCallBack verifyCallBack) {
		if (json != null && json.length() > 0) {
			String token = MelleRelComImpl.generateTokenEx(json.toString());
			if (TextUtils.isEmpty(token)) {
				BCoreLog.d("login verify token is empty");
				return;
			}
			DomainComImpl.getUserInfo(sdkName, token, new IVerifyCallback() {
				@Override
				public void onFinish(int code, String message) {
					verifyCallBack.callBack(code, message);
				}
			});
		} else {
			BCoreLog.d("login verify json is empty");
		}
	}

	/**
	 * 请求other接口信息
	 * @param params
	 * @param callback
	 */
	public static void getOtherInfo(Map<String, String> params, final IOtherJsonCallBack callback) {
		// A reply with status 1 passes the data object, serialized back to a string, to the
		// caller; any other status passes the server's msg instead, along with that status.
		IHttpRequestJsonCallBack httpCallBack = new IHttpRequestJsonCallBack() {

			@Override
			public void callBack(JSONObject json) {
				if (json != null && json.length() > 0) {
					try {
						int status = json.getInt("status");
						String msg = json.getString("msg");

						if (1 != status) {
							callback.onCallBack(status, msg);
							return;
						} else {
							JSONObject data = json.getJSONObject("data");
							String jsonData = data.toString();

							callback.onCallBack(status, jsonData);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing or wrongly typed status, msg or data field ends up here and
						// reaches the caller as -10205 with the exception text.
						callback.onCallBack(-10205, getExceptionInfo(e));
					}
				} else {
					// A null or empty reply never reaches callback; it goes to the pay-result
					// listeners with -10205 instead.
					CallBackListenerManager.getInstance().callPayResult("pay json is empty", -10205);
				}
			}
		};

		String otherUrl = MelleRelUrlManager.getInstance().getOtherUrl();
		// A single configured URL takes precedence; only when it is empty does the request go to
		// the URL list.
		if (!TextUtils.isEmpty(otherUrl)) {
			new MelleRelHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, otherUrl, params, httpCallBack);
		} else {
			String[] otherUrls = MelleRelUrlManager.getInstance().getOtherUrls();
			new MelleRelHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, otherUrls, params, httpCallBack);
		}
	}
}
