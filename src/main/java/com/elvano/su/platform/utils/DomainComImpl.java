/*
 * Sends the platform's server requests for a login token check, order creation, a payment
 * restriction check, online-time reporting and a restriction status lookup, plus a user-info check
 * over a second HTTP stack. Each public static method builds a string map of POST parameters,
 * sends it asynchronously and turns the JSON reply into a status and message for the caller's
 * callback. The first two read their URLs from the URL manager, and the next three use fixed URLs
 * with an MD5 sign. Those five send through DomainHttpApi, which rewrites the host first, while
 * getUserInfo uses BCoreHttp. No state is kept between calls apart from the constant tip table.
 */
package com.elvano.su.platform.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.mellerel.bcore.platform.internal.callback.IVerifyCallback;
import com.mellerel.bcore.platform.internal.common.toast.ToastCompat;
import com.mellerel.framework.ErrorCode;
import com.mellerel.framework.IHttpRequestJsonCallBack;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.MelleRelPublicVariables;
import com.mellerel.framework.MelleRelUrlManager;
import com.mellerel.framework.data.PlatformConfig;
import com.mellerel.framework.platform.IGetOrderIdCallBack;
import com.mellerel.framework.platform.IVerifyCallBack;
import com.mellerel.framework.util.ProgressBarUtil;
import com.mellerel.framework.util.MelleRelLog;
import com.mellerel.framework.util.MelleRelStatLog;
import com.elvano.android.framework.CryptUtils;
import com.elvano.bcore.base.BCoreHttp;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.utils.AppUtils;
import com.elvano.su.platform.utils.callback.OnGetFcmInfoCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 域名切换，替换账号检查项
 */
public class DomainComImpl {
    /**
     * Fully qualified class name, used as the tag for the framework log calls; getUserInfo logs
     * through BCoreLog without it.
     */
    private static final String sLogTag = DomainComImpl.class.getName();
    /**
     * Messages for a forbidden payment, indexed by the server's forbid_status in checkPayFcm.
     * Index 0 is empty, and indexes 1 to 5 each name an age bracket (under 8, 16 or 18) with its
     * rule: no recharge, a cap per payment or a monthly cap.
     */
    private static String[] payTips = {
            "",
            "由于您未满8周岁，已被纳入防沉迷系统，限制充值。",
            "由于您未满16周岁，已被纳入防沉迷系统，单笔充值金额不可高于50元。",
            "由于您未满16周岁，已被纳入防沉迷系统，月累充最多200元。",
            "由于您未满18周岁，已被纳入防沉迷系统，单笔充值金额不可高于100元。",
            "由于您未满18周岁，已被纳入防沉迷系统，月累充最多400元。"
    };

    /**
     * 游戏登陆成功，token检查
     *
     * @param user_id
     * @param token
     * @param callBack
     */
    public static void loginVerify(String user_id, String token, final IVerifyCallBack callBack) {
        MelleRelLog.d(sLogTag, "loginVerify");
        // Records the start of verification as a custom stat event before any network work.
        MelleRelStatLog.log(MelleRelStatLog.StatType.CUSTOM, MelleRelPublicVariables.STAT_EVENT_LOGIN_VERIFY_BEGIN, "", "");
        MelleRelLog.d(sLogTag, "loginVerify: 打开progressBar");
        // The progress bar opened here is closed only at the end of the response callback, after
        // the caller's callback has run, so it stays up for the whole round trip.
        ProgressBarUtil.showProgressBar(MelleRelManager.getInstance().getActivity());
        MelleRelLog.d(sLogTag, "loginVerify: 开始拼接http参数");
        Map<String, String> loginParam = new HashMap<String, String>();
        loginParam.put("user_id", user_id);
        loginParam.put("token", token);
        // Device data is sent Base64-encoded from its bytes in the platform default charset.
        loginParam.put("data", CryptUtils.base64Encode(MelleRelManager.getInstance().getDeviceData().getBytes()));
        // Only the key names are logged, so the token value is not written to the log.
        MelleRelLog.d(sLogTag, "loginParam=" + loginParam.keySet().toString());
        String[] urls = MelleRelUrlManager.getInstance().getLoginVerifyUrls();
        MelleRelLog.d(sLogTag, "loginVerify: 拼接完毕，开始http请求");
        // DomainHttpApi's array overload rewrites only urls[0] and sends to that single address,
        // so later entries of the login-verify list are not used.
        new DomainHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, urls, loginParam, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject resultObj) {
                MelleRelLog.d(sLogTag, "loginVerify: http回调");
                // Both values are overwritten, either from the reply or by the catch below.
                int status = 0;
                String msg = "";
                // Any exception, including a null reply or a missing status or msg key, becomes
                // LOGIN_VERIFY_JSON_ERROR with the exception text as the message.
                try {
                    MelleRelLog.d(sLogTag, "loginVerify: 开始解析static msg");
                    status = resultObj.getInt("status");
                    msg = resultObj.getString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                    status = ErrorCode.LOGIN_VERIFY_JSON_ERROR;
                    msg = e.getMessage();
                    MelleRelLog.d(sLogTag, "loginVerify: 登录验证失败");

                }

                // On success the caller gets the whole reply JSON as a string instead of the msg
                // field, so it can read further fields. On failure it gets the server's msg or the
                // exception text.
                if (status == ErrorCode.SUCCESS) {
                    MelleRelLog.d(sLogTag, "loginVerify: 登录验证成功");
                    msg = resultObj.toString();
                }

                if (callBack != null) {
                    MelleRelLog.d(sLogTag, "loginVerify: 开始调用httpcallback");
                    callBack.callBack(status, msg);
                }
                MelleRelLog.d(sLogTag, "loginVerify: 关闭progressBar");
                // Runs even when callBack is null, so the progress bar is always closed once a
                // reply is handled.
                ProgressBarUtil.hideProgressBar(MelleRelManager.getInstance().getActivity());
            }
        });

    }

    /**
     * 获取订单号
     *
     * @param amount
     * @param user_id
     * @param payment_sdk_id
     * @param server_id
     * @param channel_id
     * @param device_id
     * @param product_id
     * @param product_name
     * @param game_role_id
     * @param time
     * @param custom_data
     * @param callBack
     */
    public static void getOrderId(int amount, String user_id, String payment_sdk_id,
                                  String server_id, int channel_id, String device_id,
                                  String product_id, String product_name, String game_role_id,
                                  String time, String custom_data, IGetOrderIdCallBack callBack) {
        MelleRelLog.d(sLogTag, "getOrderId");

        MelleRelLog.d(sLogTag, "getOrderId: 开始拼接http参数");
        Map<String, String> payParam = new HashMap<String, String>();
        payParam.put("user_id", user_id);
        // The config id falls back to "0" when the platform config has no value for it.
        payParam.put(MelleRelPublicVariables.OSDK_CONFIG_ID, PlatformConfig.getInstance()
                .getData(MelleRelPublicVariables.OSDK_CONFIG_ID, "0"));
        payParam.put("payment_sdk_id", payment_sdk_id);
        payParam.put("server_id", server_id);
        // A channel_id of 0 means the manager's channel id is used; any other value is sent as
        // given, for example 7 becomes "7".
        payParam.put("channel_id",
                (channel_id == 0) ? MelleRelManager.getInstance().getChannelId() : String
                        .valueOf(channel_id));
        payParam.put("amount", String.valueOf(amount));
        payParam.put("device_id", device_id);
        // The request version is fixed at "1.0" and does not come from the caller.
        payParam.put("version", "1.0");
        payParam.put("product_id", product_id);
        payParam.put("product_name", product_name);
        payParam.put("game_role_id", game_role_id);
        payParam.put("time", time);
        payParam.put("custom_data", custom_data);
        payParam.put("data",
                CryptUtils.base64Encode(MelleRelManager.getInstance().getDeviceData().getBytes()));
        // scheme_id is added only when it is configured and non-empty; otherwise the key is absent
        // from the request.
        if (!PlatformConfig.getInstance().getData("scheme_id", "").equals("")) {
            payParam.put("scheme_id",
                    PlatformConfig.getInstance().getData("scheme_id", ""));
        }
        // Unlike loginVerify, this logs the full map, values included.
        MelleRelLog.d(sLogTag, "payParam=" + payParam.toString());
        String[] urls = MelleRelUrlManager.getInstance().getOrderIDUrls();
        MelleRelLog.d(sLogTag, "getOrderId: 拼接http参数结束，开始http请求");
        // As in loginVerify, only the first order URL is sent to, after the host rewrite.
        new DomainHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, urls, payParam, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsonObject) {
                MelleRelLog.d(sLogTag, "getOrderId: http回调");
                String msg = "";
                String orderid = "";
                int status = 0;
                try {
                    MelleRelLog.d(sLogTag, "getOrderId: 开始解析static msg orderid");
                    status = jsonObject.getInt("status");
                    // On success only orderId is read and msg stays empty; on failure only msg is
                    // read. A missing key throws JSONException, which replaces status with
                    // GET_ORDER_ID_JSON_ERROR.
                    if (status != ErrorCode.SUCCESS) {
                        MelleRelLog.d(sLogTag, "getOrderId: 获取订单号失败");
                        msg = jsonObject.getString("msg");
                    } else {
                        orderid = jsonObject.getString("orderId");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MelleRelLog.d(sLogTag, "getOrderId: 解析崩溃获取订单号失败");
                    status = ErrorCode.GET_ORDER_ID_JSON_ERROR;
                    msg = e.getMessage();
                }
                MelleRelLog.d(sLogTag, "json result :" + jsonObject.toString() + ",status="
                        + status + ", msg=" + msg);
                if (callBack != null) {
                    MelleRelLog.d(sLogTag, "getOrderId: http回调");
                    // The second argument carries the full reply JSON string whenever the reply
                    // exists, even for a failed status. orderid stays empty unless the success
                    // branch read it.
                    callBack.callBack(status, jsonObject != null ? jsonObject.toString() : msg,
                            orderid);
                }
            }
        });


    }

    /**
     * 支付时的防沉迷检测
     *
     * @param app_id
     * @param account
     * @param amount
     * @param age
     * @param callBack
     */
    public static void checkPayFcm(String app_id, String account, String amount, String age,
                                   final Context context, final IVerifyCallBack callBack) {

        MelleRelLog.d(sLogTag, "checkPayFcm: 开始拼接http参数");
        // The caller's app_id is sent as game_id, while the app_id parameter is a fixed constant.
        String game_id = app_id;
        Map<String, String> params = new HashMap<String, String>();
        // Seconds since the epoch, computed once so the map and the sign use the same value.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("account", account);
        params.put("age", age);
        params.put("amount", amount);
        params.put("app_id", "YOUR_APP_ID");
        params.put("game_id", game_id);
        params.put("timeline", time);
        // The sign lists the six sent parameters in alphabetical key order as key=value pairs
        // joined by &, then appends a salt constant right after the timeline value. For example,
        // account u1, age 20, amount 6, game g and time 100 give
        // account=u1&age=20&amount=6&app_id=…&game_id=g&timeline=100 followed by the salt. A value
        // changed in the map needs the same change here.
        String sign = "account=" + account + "&age=" + age + "&amount=" + amount + "&app_id=YOUR_APP_ID&game_id=" + game_id + "&timeline=" + time + "YOUR_PAY_SIGN_SALT";
        sign = CryptUtils.getMD5(sign);
        params.put("sign", sign);
        MelleRelLog.d(sLogTag, "payParam=" + params.toString());
        MelleRelLog.d(sLogTag, "getOrderId: 拼接http参数结束，开始http请求");
        // A fixed URL, not taken from the URL manager. It still passes through DomainHttpApi's
        // host rewrite.
        String url = "https://fcm.platform.example/payment/get/info";
        new DomainHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, url, params, new IHttpRequestJsonCallBack() {

            @Override
            public void callBack(JSONObject jsonObject) {
                MelleRelLog.d(sLogTag, "checkPayFcm: http回调");
                // Defaults report payment as allowed (status 1), and the catch keeps that result
                // unless status was already changed.
                int status = 1;
                String msg = "允许支付";
                try {
                    MelleRelLog.d(sLogTag, "checkPayFcm: 开始解析code msg");
                    String code = jsonObject.optString("code");
                    // Any code other than 30100 takes this branch. The code is parsed first, so an
                    // empty or non-numeric code throws before status is touched and the caller
                    // gets 1. Otherwise a reply status of -2 or 429 becomes 1, and any other
                    // status makes the parsed code the result: code 40001 with status 0 gives
                    // 40001.
                    if (!code.equals("30100")) {
                        MelleRelLog.d(sLogTag, "checkPayFcm: 获取用户防沉迷失败");
                        msg = jsonObject.optString("msg");
                        int st = Integer.parseInt(code);
                        status = jsonObject.optInt("status");
                        if (status == -2 || status == 429) {
                            status = 1;
                        } else {
                            status = st;
                        }
                    } else {
                        // For code 30100 the data object decides. With is_forbid 1, the tip for
                        // forbid_status is shown as a long toast on the given context and reported
                        // with status -1. Any other value, including a missing field read as 0,
                        // reports 1. A missing data object throws, and the catch leaves status 1.
                        JSONObject data = jsonObject.optJSONObject("data");
                        int is_forbid = data.optInt("is_forbid");
                        int forbid_status = data.optInt("forbid_status");
                        if (is_forbid == 1) {
                            ToastCompat.makeText(context, payTips[forbid_status], Toast.LENGTH_LONG).show();
                            msg = payTips[forbid_status];
                            status = -1;
                        } else {
                            msg = "允许支付";
                            status = 1;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    MelleRelLog.d(sLogTag, "checkPayFcm: 解析数据失败" + e.getMessage());
                    // Only the message is reset to the allowed text; status keeps whatever value
                    // it had when the exception was thrown.
                    msg = "允许支付";
                }

                MelleRelLog.d(sLogTag, "json result :" + jsonObject.toString() + ",status="
                        + status + ", msg=" + msg);
                if (callBack != null) {
                    callBack.callBack(status, msg);
                }
            }
        });
    }

    /**
     * @param game_id
     * @param account
     * @param device_id
     */
    public static void statisticsTime(final String game_id, String account, String device_id) {
        // Fire-and-forget: the reply is only logged and nothing reaches the caller.
        MelleRelLog.d(sLogTag, "checkPayFcm: 开始拼接http参数");
        Map<String, String> params = new HashMap<String, String>();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("account", account);
        params.put("app_id", "devfcm.platform.example");
        params.put("device_id", device_id);
        params.put("game_id", game_id);
        params.put("timeline", time);
        // Same signing scheme as checkPayFcm, over the keys account, app_id, device_id, game_id
        // and timeline in alphabetical order, with a different salt constant and the fixed app_id
        // string.
        String sign = "account=" + account + "&app_id=devfcm.platform.example" + "&device_id=" + device_id + "&game_id=" + game_id + "&timeline=" + time + "YOUR_FCM_SIGN_SALT";
        sign = CryptUtils.getMD5(sign);
        params.put("sign", sign);
        MelleRelLog.d(sLogTag, "payParam=" + params.toString());
        String url = "https://fcm.platform.example/fcm/record/online-batch";
        new DomainHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, url, params, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsonObject) {
                MelleRelLog.d(sLogTag, "JSONObject obj:" + jsonObject.toString());
            }
        });
    }

    /**
     * 获取防沉迷信息，回调参数依次为 is_fcm、fcm_status、is_warning
     *
     * @param game_id
     * @param account
     * @param device_id
     * @param callback
     */
    public static void getFcmInfo(final String game_id, String account, String device_id, final OnGetFcmInfoCallback callback) {
        MelleRelLog.d(sLogTag, "checkPayFcm: 开始拼接http参数");
        Map<String, String> params = new HashMap<String, String>();
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        params.put("account", account);
        params.put("app_id", "devfcm.platform.example");
        params.put("device_id", device_id);
        params.put("game_id", game_id);
        params.put("timeline", time);
        // Built exactly as in statisticsTime, with the same keys, fixed app_id and salt.
        String sign = "account=" + account + "&app_id=devfcm.platform.example" + "&device_id=" + device_id + "&game_id=" + game_id + "&timeline=" + time + "YOUR_FCM_SIGN_SALT";
        sign = CryptUtils.getMD5(sign);
        params.put("sign", sign);
        MelleRelLog.d(sLogTag, "payParam=" + params.toString());
        String url = "https://fcm.platform.example/fcm/v2/get/info";
        new DomainHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, url, params, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsonObject) {
                MelleRelLog.d(sLogTag, "JSONObject obj:" + jsonObject.toString());
                // The callback runs only when code is 30100 and data is a non-empty array; any
                // other reply produces no call at all. Only the first element is read, and missing
                // fields read as 0 through optInt.
                String code = jsonObject.optString("code");
                if (code.equals("30100")) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    if (null != array && array.length() > 0) {
                        JSONObject object = array.optJSONObject(0);
                        int isFcm = object.optInt("is_fcm");
                        int isWarning = object.optInt("is_warning");
                        int fcmStatus = object.optInt("fcm_status");
                        // Arguments are passed as isFcm, fcmStatus, isWarning, an order different
                        // from the one in which they are read.
                        callback.onCallback(isFcm, fcmStatus, isWarning);
                    }
                }
            }
        });
    }

    /**
     * Sends the same user_id, token and data check as loginVerify, but through BCoreHttp and
     * BCoreUrls with no progress bar or stat event, reporting through IVerifyCallback.onFinish.
     * The listener receives the raw response text and parses it here. A non-JSON body or a missing
     * key gives status -123 with the full stack trace as msg. Status 1, not ErrorCode.SUCCESS,
     * counts as success, and then the raw response text replaces msg.
     */
    public static void getUserInfo(String userId, String token, final IVerifyCallback callBack) {
        BCoreLog.d("getUserInfo");

        BCoreLog.d("getUserInfo: 开始拼接http参数");
        Map<String, String> loginParam = new HashMap<String, String>();
        loginParam.put("user_id", userId);
        loginParam.put("token", token);
        // Device data comes from AppUtils here rather than from the framework manager.
        loginParam.put("data", CryptUtils.base64Encode(AppUtils.getDeviceData().getBytes()));
        BCoreLog.d("loginParam=" + loginParam.keySet().toString());
        String[] urls = BCoreUrls.getInstance().getLoginVerifyUrls();
        BCoreLog.d("getUserInfo: 拼接完毕，开始http请求");
        new BCoreHttp().send(BCoreHttp.BCoreHttpMethod.POST, urls, loginParam, new BCoreHttp.BCoreHttpListener() {
            @Override
            public void onResult(String result) {
                BCoreLog.d("getUserInfo: http回调");
                int status = 0;
                String msg;
                try {
                    JSONObject resultObj = new JSONObject(result);
                    BCoreLog.d("getUserInfo: 开始解析static msg");
                    status = resultObj.getInt("status");
                    msg = resultObj.getString("msg");
                } catch (Exception e) {
                    msg = Log.getStackTraceString(e);
                    BCoreLog.d("getUserInfo: 登录验证失败");
                    status = -123;
                }

                if (status == 1) {
                    msg = result;
                    BCoreLog.d("getUserInfo: 登录验证成功");
                }

                if (callBack != null) {
                    BCoreLog.d("getUserInfo: 开始调用httpcallback");
                    callBack.onFinish(status, msg);
                }
            }
        });
    }
}
