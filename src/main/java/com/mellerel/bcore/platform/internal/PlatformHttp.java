/*
 * Static helpers that talk to the platform's HTTP endpoints for login, payment and privacy-policy
 * updates. generateToken RSA-encrypts its input in chunks and wraps the result with config and
 * channel data into a Base64 token. loginVerify and getOrderId post to URL lists from BCoreUrls
 * and report the outcome through the caller's callback, while orderFinishCheck reports through the
 * PlatformCallback singleton. getOrderList and consumeOrder return the body of a synchronous POST.
 * getUserAgreementUrl checks for a newer privacy-policy version at most once per 24 hours and
 * records it in preferences. All of them read shared state from singletons such as ConfigHandler,
 * PlatformData and PlatformModule.
 */
package com.mellerel.bcore.platform.internal;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.callback.IOrderCallback;
import com.mellerel.bcore.platform.internal.callback.IVerifyCallback;
import com.mellerel.bcore.platform.internal.data.GameParams;
import com.mellerel.framework.constant.PreferenceTools;
import com.mellerel.framework.queue.QueueUtil;
import com.elvano.android.framework.CryptUtils;
import com.elvano.bcore.base.BCoreHttp;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.module.stat.StatsInternal;
import com.elvano.bcore.utils.AppUtils;
import com.elvano.bcore.utils.EncryptUtils;
import com.elvano.bcore.utils.ProgressBarUtil;
import com.elvano.bcore.utils.UesBase64;
import com.elvano.bcore.utils.UesUtils;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口调用
 *
 */
public class PlatformHttp {
    /**
     * 生成授权码
     *
     * @param content
     * @return
     */
    public static String generateToken(String content) {
        BCoreLog.d("token=" + content);
        String encryptedKey = "";
        PublicKey pubKey = UesUtils.getPublicKeyFromBase64String(PlatformConst.PUBLIC_KEY);
        try {
            // The input length is counted here with getBytes(), while each chunk below is taken
            // from getBytes("UTF-8").
            int inputLength = content.getBytes().length;
            int offset = 0;
            byte[] cache;
            int i = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Splits the bytes into blocks of at most 245 bytes, encrypts each block with the
            // public key and appends the ciphertexts in order. For example, 600 input bytes give
            // blocks at offsets 0, 245 and 490 with lengths 245, 245 and 110.
            while (inputLength - offset > 0) {
                if (inputLength - offset > 245) {
                    cache = UesUtils.encryptRSAEx(content.getBytes("UTF-8"),
                            offset, 245, pubKey);
                } else {
                    cache = UesUtils.encryptRSAEx(content.getBytes("UTF-8"),
                            offset, inputLength - offset, pubKey);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the block count rather than incremented, so it
                // always lands on a multiple of 245.
                offset = i * 245;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();
            encryptedKey = UesBase64.encode(encryptedData);
            BCoreLog.d("encryptedKey=" + encryptedKey);
        } catch (Exception e) {
            BCoreLog.w(Log.getStackTraceString(e));
            // Any failure while encrypting returns an empty string instead of a token, so callers
            // must handle "".
            return "";
        }
        //组装明文
        StringBuffer buffer = new StringBuffer();
        // The plaintext has the form encryptedKey&osdk_conf_id&channelId&unixSeconds, and the
        // whole string is then Base64-encoded.
        buffer.append(encryptedKey).append("&").append(ConfigHandler.getInstance().getConfigInfo("osdk_conf_id", ""))
                .append("&").append(AppUtils.getChannelId(PlatformModule.getInstance().getActivity())).append("&")
                .append(System.currentTimeMillis() / 1000);//秒
        //最终拼接完成的token
        String token = EncryptUtils.toBase64fromString(buffer.toString());
        BCoreLog.d("token=" + token);
        return token;
    }

    /**
     * 登录验证接口
     *
     * @param userName
     * @param token
     * @param callBack
     */
    public static void loginVerify(String userName, String token, IVerifyCallback callBack) {
        // Delegates with the progress bar shown.
        loginVerify(userName, token, callBack, true);
    }

    /**
     * 登录验证接口
     *
     * @param userName
     * @param token
     * @param callBack
     * @param isShow   进度条是否是显示状态
     */
    public static void loginVerify(String userName, String token, IVerifyCallback callBack, final boolean isShow) {
        BCoreLog.d("loginVerify");
        StatsInternal.getInstance().report("LoginVerify", "调用登录验证接口",
                userName + ", " + token, PlatformData.getInstance().getStatsData());
        StatsInternal.getInstance().reportMelleRelFunnel("LoginVerify", "1",
                "调用登录验证接口", PlatformData.getInstance().getFunnelStatsData());

        BCoreLog.d("loginVerify: 打开progressBar");
        // The progress bar is shown only when isShow is set, and the response handler hides it
        // under the same flag.
        if (isShow) {
            ProgressBarUtil.showProgressBar(PlatformModule.getInstance().getActivity());
        }
        BCoreLog.d("loginVerify: 开始拼接http参数");
        final Map<String, String> loginParam = new HashMap<String, String>();
        loginParam.put("user_id", userName);
        loginParam.put("token", token);
        // Device data is Base64-encoded before it is sent as the "data" field.
        loginParam.put("data", CryptUtils.base64Encode(AppUtils.getDeviceData()
                .getBytes()));
        BCoreLog.d("loginParam=" + loginParam.toString());
        String[] urls = BCoreUrls.getInstance().getLoginVerifyUrls();
        BCoreLog.d("loginVerify: 拼接完毕，开始http请求");

        Map<String, String> headerMap = new HashMap<>();
        // The game id comes from the stats data map and is sent as a header rather than as a form
        // field.
        headerMap.put("X-Game-Id", (String) PlatformData.getInstance().getStatsData().get("game_id"));

        BCoreHttp http = new BCoreHttp();
        http.send(BCoreHttp.BCoreHttpMethod.POST, urls, headerMap, loginParam, new BCoreHttp.BCoreHttpListener() {
            @Override
            public void onResult(String result) {
                BCoreLog.d("loginVerify: http回调");
                int status;
                String msg;
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    BCoreLog.d("loginVerify: 开始解析static msg");
                    status = mJsonObject.getInt("status");
                    msg = mJsonObject.getString("msg");
                } catch (Exception e) {
                    // A response that is unreadable or lacks status or msg becomes status -123,
                    // with the stack trace as the message.
                    status = -123;
                    msg = Log.getStackTraceString(e);
                    BCoreLog.d("loginVerify: 登录验证失败");
                }
                if (isShow) {
                    ProgressBarUtil.hideProgressBar(PlatformModule.getInstance().getActivity());
                }
                // Only status 1 counts as success, and only then is the raw response body passed
                // to the callback. Any other status replaces it with the server's msg.
                if (status == 1) {
                    BCoreLog.d("loginVerify: 登录验证成功");
                } else {
                    // Status 429 additionally opens a non-cancelable queue dialog on the UI
                    // thread, but only when the module manager's activity is present and not
                    // finishing.
                    if (status == 429) {
                        PlatformModule.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Activity activity = BCoreModuleManager.getInstance().getActivity();
                                    QueueUtil queueUtil = new QueueUtil(activity);
                                    queueUtil.setCancelable(false);
                                    queueUtil.setCanceledOnTouchOutside(false);
                                    if (activity != null && !activity.isFinishing()) {
                                        queueUtil.shows();
                                    }
                                } catch (Exception e) {
                                    BCoreLog.w("QueueUtil error");
                                }

                            }
                        });
                    }
                    // The callback therefore receives the raw JSON on success and just the message
                    // text on failure.
                    result = msg;
                }
                if (callBack != null) {
                    BCoreLog.d("loginVerify: 开始调用httpcallback");
                    callBack.onFinish(status, result);
                }
                BCoreLog.d("loginVerify: 关闭progressBar");
            }
        });
    }

    /**
     * 支付接口
     *
     * @param price
     * @param userName
     * @param mdaccountId
     * @param serverId
     * @param channelId
     * @param deviceId
     * @param productId
     * @param productName
     * @param roleId
     * @param time
     * @param customData
     * @param callBack
     */
    public static void getOrderId(float price, String userName, String mdaccountId, String serverId,
                                  int channelId, String deviceId, String productId, String productName,
                                  String roleId, String time, String customData, IOrderCallback callBack) {
        getOrderId(price, userName, mdaccountId, serverId,
                channelId, deviceId, productId, productName,
                roleId, time, customData, null, null, null, callBack);
    }

    /**
     * 支付接口
     *
     * @param price
     * @param userName
     * @param md5AccountId
     * @param serverId
     * @param channelId
     * @param deviceId
     * @param productId
     * @param productName
     * @param roleId
     * @param time
     * @param customData
     * @param callBack
     */
    public static void getOrderId(float price, String userName, String md5AccountId, String serverId,
                                  int channelId, String deviceId, String productId, String productName,
                                  String roleId, String time, String customData, String language, String region, String currency,
                                  IOrderCallback callBack) {
        BCoreLog.d("getOrderId");
        Map<String, String> payParam = new HashMap<String, String>();
        payParam.put("user_id", userName);
        payParam.put("osdk_conf_id", ConfigHandler.getInstance().getConfigInfo("osdk_conf_id", ""));
        payParam.put("payment_sdk_id", md5AccountId);
        payParam.put("server_id", serverId);
        // language, region and currency are optional and are omitted from the request when null or
        // empty.
        if (!TextUtils.isEmpty(language)) {
            payParam.put("language", language);
        }
        if (!TextUtils.isEmpty(region)) {
            payParam.put("region", region);
        }
        if (!TextUtils.isEmpty(currency)) {
            payParam.put("currency", currency);
        }
        // A channelId of 0 means none was given, so the app's own channel id is used instead.
        payParam.put("channel_id", channelId == 0 ? AppUtils.getChannelId(PlatformModule.getInstance().getActivity()) : String.valueOf(channelId));
        payParam.put("amount", String.valueOf(price));
        payParam.put("device_id", deviceId);
        payParam.put("version", "1.0");
        payParam.put("product_id", productId);
        payParam.put("product_name", productName);
        payParam.put("game_role_id", roleId);
        payParam.put("time", time);
        payParam.put("custom_data", customData);
        payParam.put("data", CryptUtils.base64Encode(AppUtils.getDeviceData().getBytes()));

        // scheme_id is sent only when the config defines a non-empty value.
        if (!ConfigHandler.getInstance().getConfigInfo("scheme_id", "").equals("")) {
            payParam.put("scheme_id", ConfigHandler.getInstance().getConfigInfo("scheme_id", ""));
        }

        BCoreLog.d("payParam=" + payParam.toString());
        String[] orderIdUrls = BCoreUrls.getInstance().getOrderIDUrls();
        BCoreLog.d("getOrderId: 拼接http参数结束，开始http请求");

        BCoreHttp http = new BCoreHttp();
        http.send(BCoreHttp.BCoreHttpMethod.POST, orderIdUrls, payParam, new BCoreHttp.BCoreHttpListener() {
            @Override
            public void onResult(String result) {
                BCoreLog.d("getOrderId: http回调");
                String orderId = "";
                String msg = "";
                int status;
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    BCoreLog.d("getOrderId: 开始解析static msg orderid");
                    status = mJsonObject.getInt("status");
                    // On status 1 the order id is read. On any other status only msg is read and
                    // orderId stays "".
                    if (status == 1) {
                        orderId = mJsonObject.getString("orderId");
                    } else {
                        BCoreLog.d("getOrderId: 获取订单号失败");
                        msg = mJsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    BCoreLog.d("getOrderId: 解析崩溃获取订单号失败");
                    // A JSON parse failure, including an empty body, becomes status -140 with the
                    // exception message.
                    status = -140;
                    msg = e.getMessage();
                }
                BCoreLog.d("json result :" + result + ",status=" + status + ", msg=" + msg);
                if (callBack != null) {
                    BCoreLog.d("getOrderId: http回调");
                    // The callback gets the raw response when there is one and the extracted
                    // message only when the body is empty.
                    if (TextUtils.isEmpty(result)) {
                        callBack.onFinish(status, msg, orderId);
                    } else {
                        callBack.onFinish(status, result, orderId);
                    }
                }
            }
        });
    }


    /**
     * Sends a GET to a single fixed URL and reports the "json" field and status to the
     * PlatformCallback singleton rather than to a caller-supplied callback.
     */
    public static void orderFinishCheck(String orderId, String openIDUserID) {
        BCoreLog.d("orderFinishCheck");
        Map<String, String> checkParam = new HashMap<String, String>();
        checkParam.put("order_id", orderId);
        checkParam.put("user_id", openIDUserID);
        BCoreLog.d("Param=" + checkParam.toString());
        String url = "https://qa.sdk.example/Api/Pays/Finish";

        BCoreHttp http = new BCoreHttp();
        http.send(BCoreHttp.BCoreHttpMethod.GET, url, checkParam, new BCoreHttp.BCoreHttpListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    BCoreLog.d("getOrderId: 开始解析static msg orderid");
                    int status = mJsonObject.getInt("status");
                    String json = mJsonObject.getString("json");
                    PlatformCallback.getInstance().orderFinishCheckResult(json, status);
                } catch (Throwable e) {
                    // Any Throwable while parsing is reported as status 0 with a fixed error
                    // message.
                    PlatformCallback.getInstance().orderFinishCheckResult("JSON数据解析失败", 0);
                }
            }
        });
    }

    /**
     * Builds the request URL from the first HTTPS base URL only and returns the body of the
     * synchronous POST, or null when no base URL is configured.
     */
    public static String getOrderList(String uppGameKey, String uppChannelId) {
        BCoreLog.d("getOrderList");
        String[] urls = BCoreUrls.getInstance().getHttpsUrls();
        if (urls == null || urls.length <= 0) {
            return null;
        }
        StringBuffer mbuilder = new StringBuffer();
        mbuilder.append(urls[0]);
        mbuilder.append("/Api/Enquiry/getOrderList_C");

        Map<String, String> checkParam = new HashMap<String, String>();

        // Account, server and role ids come from the shared game data, so they reflect whatever
        // PlatformData holds at call time.
        GameParams gameParams = PlatformData.getInstance().getGameData();
        checkParam.put("gameId", uppGameKey);
        checkParam.put("sdkId", PlatformHandler.getInstance().getLoginSdkId());
        checkParam.put("configId", uppChannelId);
        checkParam.put("userId", gameParams.getAccountId());
        checkParam.put("serverId", gameParams.getServerId());
        checkParam.put("roleId", gameParams.getRoleId());
        checkParam.put("time", "" + System.currentTimeMillis() / 1000);
        BCoreHttp http = new BCoreHttp();
        return http.sendSync(BCoreHttp.BCoreHttpMethod.POST, mbuilder.toString(), checkParam);
    }

    /**
     * Same request shape as getOrderList, sent to the finish endpoint with the order id added.
     */
    public static String consumeOrder(String uppGameKey, String uppChannelId, String orderId) {
        BCoreLog.d("consumeOrder");
        String[] urls = BCoreUrls.getInstance().getHttpsUrls();
        if (urls == null || urls.length <= 0) {
            return null;
        }
        StringBuffer mbuilder = new StringBuffer();
        mbuilder.append(urls[0]);
        mbuilder.append("/Api/Enquiry/finishOrder_C");

        Map<String, String> checkParam = new HashMap<String, String>();
        GameParams gameParams = PlatformData.getInstance().getGameData();
        checkParam.put("gameId", uppGameKey);
        checkParam.put("sdkId", PlatformHandler.getInstance().getLoginSdkId());
        checkParam.put("configId", uppChannelId);
        checkParam.put("userId", gameParams.getAccountId());
        checkParam.put("serverId", gameParams.getServerId());
        checkParam.put("roleId", gameParams.getRoleId());
        checkParam.put("orderId", orderId);
        checkParam.put("time", "" + System.currentTimeMillis() / 1000);
        BCoreHttp http = new BCoreHttp();
        return http.sendSync(BCoreHttp.BCoreHttpMethod.POST, mbuilder.toString(), checkParam);
    }

    public static void getUserAgreementUrl(final Activity activity) {
        BCoreLog.d("getUserAgreementUrl");
        final long now = System.currentTimeMillis();
        // A stored value of -1 is treated as "never fetched", which lets the first call through.
        long lastTimestamp = PreferenceTools.getLong(activity, "date_timeStamp");
        if (lastTimestamp != -1) {
            // The window is 24 * 3600 * 1000 = 86,400,000 ms. For example, a fetch 10 hours ago
            // returns here without a request, while one 25 hours ago proceeds.
            if (now - lastTimestamp < 24 * 3600 * 1000) {
                BCoreLog.d("无需获取userAgreement ");
                return;
            }
        }
        String[] userAgreementUrl = BCoreUrls.getInstance().getUserAgreementUrls();
        // With no configured URLs nothing is requested and the timestamp is left unchanged.
        if (userAgreementUrl != null && userAgreementUrl.length > 0) {
            HashMap<String, String> map = new HashMap<>();
            BCoreHttp http = new BCoreHttp();
            http.send(BCoreHttp.BCoreHttpMethod.GET, userAgreementUrl, map, new BCoreHttp.BCoreHttpListener() {
                @Override
                public void onResult(String result) {
                    BCoreLog.d("getUserAgreementUrl: http回调");
                    try {
                        JSONObject mJsonObject = new JSONObject(result);
                        int status = mJsonObject.getInt("status");
                        String msg = mJsonObject.getString("msg");
                        BCoreLog.d("getUserAgreementUrl: " + msg);
                        int allPrivacyVersion;
                        // "policy" is read even when a game-specific entry exists, so a response
                        // without it ends in the catch block.
                        JSONObject policy = mJsonObject.getJSONObject("policy");
                        // A per-game entry keyed "game_" plus yz_game_id, when present, overrides
                        // the general policy version.
                        String configId = "game_" + ConfigHandler.getInstance().getConfigInfo("yz_game_id", "");
                        if (mJsonObject.has(configId)) {
                            allPrivacyVersion = mJsonObject.getJSONObject(configId).getInt("version");
                        } else {
                            allPrivacyVersion = policy.getInt("version");
                        }

                        // Versions and the timestamp are saved only on status 1, so a failed or
                        // rejected request is retried on the next call.
                        if (status == 1) {
                            BCoreLog.d("getUserAgreementUrl success");
                            int oldPrivacyVersion = PreferenceTools.getInt(activity, "privacyVersion40");
                            // For example, a stored 3 and a fetched 4 save 4 and set hasNewPA. A
                            // stored 0 and a fetched 4 save 4 without the flag, because no earlier
                            // version had been recorded.
                            if (allPrivacyVersion > oldPrivacyVersion) {
                                PreferenceTools.saveInt(activity, "privacyVersion40", allPrivacyVersion);
                                //说明是更新了
                                if (oldPrivacyVersion > 0) {
                                    PreferenceTools.saveBoolean(activity, "hasNewPA", true);
                                }
                            }
                            // The timestamp is taken when the response is handled, not when the
                            // request started.
                            long timeStamp = System.currentTimeMillis();
                            PreferenceTools.saveLong(activity, "date_timeStamp", timeStamp);
                        }
                    } catch (Exception e) {
                        BCoreLog.d("获取用户隐私失败:" + Log.getStackTraceString(e));
                    }
                }
            });
        }
    }
}
