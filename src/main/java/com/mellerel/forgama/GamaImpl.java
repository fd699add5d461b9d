/*
 * Adapts a platform layer (PlatformTmp) to an iGama SDK object held in one shared instance. init
 * sets up the Facebook SDK and iGama, starts an async load of a game-product-to-store-sku map, and
 * reports init success at once. Login runs through iGama, then a server token check, and may
 * splice a Facebook profile into the result. Payment either opens an "other" pay channel chosen by
 * SDK config or gets a server order id and then starts a Google purchase. The Map-taking methods
 * read fields from the map, call one iGama feature and report the outcome by name through
 * PlatformCallback.extraResult; init must run before any of them.
 */
package com.mellerel.forgama;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.core.base.utils.PL;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.ImageRequest;
import com.prilevio.base.bean.SGameLanguage;
import com.prilevio.base.bean.SPayType;
import com.prilevio.data.login.ILoginCallBack;
import com.prilevio.data.login.response.SLoginResponse;
import com.prilevio.pay.gp.util.SkuDetails;
import com.prilevio.pay.utils.GamaQueryProductListener;
import com.prilevio.sdk.callback.IPayListener;
import com.prilevio.sdk.out.GamaFactory;
import com.prilevio.sdk.out.GamaOpenWebType;
import com.prilevio.sdk.out.GamaThirdPartyType;
import com.prilevio.sdk.out.GsFunctionType;
import com.prilevio.sdk.out.IGama;
import com.prilevio.sdk.out.ISdkCallBack;
import com.prilevio.sdk.social.bean.UserInfo;
import com.prilevio.sdk.social.callback.FetchFriendsCallback;
import com.prilevio.sdk.social.callback.InviteFriendsCallback;
import com.prilevio.sdk.social.callback.UserProfileCallback;
import com.prilevio.thirdlib.facebook.FriendProfile;
import com.google.gson.Gson;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.PlatformTmp;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.bcore.platform.internal.PlatformHttp;
import com.mellerel.bcore.platform.internal.callback.IOrderCallback;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.ErrorCode;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.platform.IGetOrderIdCallBack;
import com.mellerel.framework.platform.IVerifyCallBack;
import com.mellerel.framework.platform.MelleRelComImpl;
import com.mellerel.framework.platform.MelleRelPlatformManager;
import com.mellerel.framework.util.DeviceUtil;
import com.mellerel.framework.util.MelleRelLog;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.AppUtils;
import com.elvano.su.platform.utils.RequestUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton: the constructor is private and getInstance builds the single instance
 * on first use, so all state below is shared by every caller.
 */
public class GamaImpl extends PlatformTmp {
    /**
     * Only logged, once, when getInstance first creates the instance.
     */
    private static String version = "1.1.8";
    /**
     * The one instance handed out by getInstance; null until the first call.
     */
    private static GamaImpl Impl;
    String TAG = "GamaImpl";

    /**
     * Created in init; every method that calls it throws NullPointerException if init has not run
     * yet.
     */
    private IGama iGama;
    /**
     * Read from config in init with a single-space default, then sent by getList to fetch the
     * product map.
     */
    private String schemeId;
    /**
     * Game product id to store sku, filled asynchronously by getList; read only when
     * getProductsInfos translates ids, and stays empty until that request finishes.
     */
    private Map<String, String> mProducts;
    /**
     * Key/value settings for this class from SdkConfig; pay and gamaThridPay read "has_other_pay"
     * and "pay_extra" from it.
     */
    private Map<String, String> mSdkConfig;
    /**
     * Profile JSON built in the login callback and read later in the verify callback, carrying
     * state between the two async steps; empty means no profile is attached.
     */
    private String fbStr = "";
    /**
     * Paging cursors saved from the last successful fetchFriendLists; the next call picks one by
     * its pagingState.
     */
    private String next = "";
    private String previous = "";

    /**
     * Activity passed to each iGama call; replaced by init, setActivity, both pay paths and
     * gamaGooglePay.
     */
    private Activity mAct;
    private PlatformCallback callback;
    /**
     * NORMAL and ONLY select the callback name in getGamaQueryProductDetail and whether its result
     * array is sent as a string (NORMAL) or as the JSONArray object (ONLY).
     */
    private int NORMAL = 1;
    private int ONLY = 2;

    /**
     * The config lookup uses this class's fully qualified name, so it only finds settings if that
     * string matches the key SdkConfig holds.
     */
    private GamaImpl() {
        mSdkConfig = SdkConfig.getInstance().getMapByName("com.mellerel.forgama.GamaImpl");
        BCoreLog.d("mSdkConfig = " + mSdkConfig);
        callback = PlatformCallback.getInstance();
    }

    /**
     * Returns the shared instance, creating it on the first call so the constructor's config read
     * happens once.
     */
    public static GamaImpl getInstance() {
        if (Impl == null) {
            Impl = new GamaImpl();
            BCoreLog.d("gamaImpl version: " + version);
        }
        return Impl;
    }

    @Override
    public void init(Activity activity) {
        FacebookSdk.sdkInitialize(activity);
        iGama = GamaFactory.create();
        iGama.initSDK(activity, SGameLanguage.zh_TW);
        iGama.onCreate(activity);
        mAct = activity;
        BCoreLog.d("call loginSdkManager init");
        // schemeId must be set before getList, which sends it; mProducts is created just before
        // the request so its async callback has a map to fill.
        schemeId = ConfigHandler.getInstance().getConfigInfo("scheme_id", " ");
        mProducts = new HashMap<>();
        getList();
        // Success is reported without waiting for the product list, so mProducts may still be
        // empty when a later call depends on it.
        callback.initResult("init", ErrorCode.SUCCESS);

    }

    /**
     * Passes activity results to iGama with the stored activity; unlike the other lifecycle calls
     * there is no mAct check here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        iGama.onActivityResult(mAct, requestCode, resultCode, data);
    }

    /**
     * Requests the product map for schemeId and copies each key of the response's "data" object
     * into mProducts; e.g. {"data":{"gem_60":"sku.a"}} adds gem_60 -> sku.a. Any exception is only
     * logged, leaving entries copied before it in place.
     */
    private void getList() {
        RequestUtils.getProductId(schemeId, new RequestUtils.IProductCallback() {
            // Runs when the request completes; getJSONObject throws if "data" is absent, which the
            // catch turns into a log line.
            @Override
            public void onFinish(JSONObject object) {
                try {
                    JSONObject obj = object.getJSONObject("data");
                    Iterator iterator = obj.keys();
                    String key;
                    String value;
                    BCoreLog.d("list obj = " + obj);
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        value = obj.getString(key);
                        mProducts.put(key, value);
                    }
                    BCoreLog.d("list: " + mProducts);
                } catch (Exception e) {
                    BCoreLog.d("list Exception = = " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Opens the iGama login UI; on a response it records optional profile data in fbStr, builds
     * verify params and hands them to gamaLoginVerify, which reports the final result.
     */
    @Override
    public void login() {
        super.login();
        iGama.login(mAct, new ILoginCallBack() {
            @Override
            public void onLogin(SLoginResponse sLoginResponse) {
                // A null response is treated as the user backing out of the login screen and is
                // reported as code -10105 with "login cancel".
                if (sLoginResponse != null) {
                    String verifyId = sLoginResponse.getUserId();
                    String token = sLoginResponse.getAccessToken();
                    String timestamp = sLoginResponse.getTimestamp();
                    String msg = "uid:" + verifyId;
                    PL.i(msg);
                    String loginType = sLoginResponse.getLoginType();
                    // Only the "fb" login type builds a profile; every other type clears fbStr so
                    // a profile from an earlier login is not attached to this one.
                    if ("fb".equals(loginType)) {
                        FbLoginBean fbLoginBean = new FbLoginBean();
                        FbLoginBean.DataBean dataBean = new FbLoginBean.DataBean();
                        dataBean.setBirthday(sLoginResponse.getBirthday());
                        dataBean.setFb(sLoginResponse.getThirdId());
                        dataBean.setGender(sLoginResponse.getGender());
                        dataBean.setHeadURLStr(sLoginResponse.getIconUri().toString());
                        dataBean.setName(sLoginResponse.getNickName());
                        fbLoginBean.setData(dataBean);

                        Gson gson = new Gson();
                        // Stored in the field because it is consumed in the later verify callback,
                        // not in this method.
                        fbStr = gson.toJson(fbLoginBean);
                        BCoreLog.d(fbStr);
                    } else {
                        fbStr = "";
                    }
                    // Params are built from the user id, timestamp and access token;
                    // gamaLoginVerify rejects them if null or empty.
                    JSONObject params = PluginBase.assembleLoginPlatformParam(verifyId, timestamp, token);
                    gamaLoginVerify(verifyId, params);
                } else {
                    String msg = "从登录界面返回";
                    PL.i(msg);
                    int code = -10105;
                    String message = "login cancel";
                    CallBackListenerManager.getInstance().callLoginResult(message, code);
                }
            }
        });
    }

    /**
     * Checks the params, turns them into a token, then asks the server to verify; the two early
     * exits report -10106 (empty params) and -10107 (empty token) and skip the server call.
     */
    private void gamaLoginVerify(String verifyId, JSONObject params) {
        if (params == null || params.length() <= 0) {
            int code = -10106;
            String msg = "login verify json is empty";
            CallBackListenerManager.getInstance().callLoginResult(msg, code);
            return;
        }
        String token = MelleRelComImpl.generateTokenEx(params.toString());
        if (TextUtils.isEmpty(token)) {
            int code = -10107;
            String msg = "login verify token is empty";
            CallBackListenerManager.getInstance().callLoginResult(msg, code);
            return;
        }
        // The server result is passed on as is, unless fbStr holds a profile, in which case it is
        // merged into the message first.
        MelleRelComImpl.loginVerify(verifyId, token, new IVerifyCallBack() {
            @Override
            public void callBack(int code, String msg) {
                // fbStr was set by the login callback that led here, so it reflects the same login
                // attempt.
                if (TextUtils.isEmpty(fbStr)) {
                    CallBackListenerManager.getInstance().callLoginResult(msg, code);
                } else {
                    // Splice the Facebook profile into the front of the verify result JSON
                    String temp = msg.substring(1);
                    // With msg {"uid":"7"} and fbStr {"data":{...}}, substring(1) drops the
                    // leading brace and the result is {"thridPlatformLogin":
                    // {"data":{...}},"uid":"7"}, one JSON object.
                    String result = "{\"thridPlatformLogin\": " + fbStr + "," + temp;
                    BCoreLog.d(result);
                    CallBackListenerManager.getInstance().callLoginResult(result, code);
                }
            }
        });
    }

    /**
     * Reports logout at once with code 109 and state 1; no iGama call is made.
     */
    @Override
    public void logout() {
        int code = 109;
        String message = "";
        PlatformCallback.getInstance().logoutResult(message, 1, code);
    }

    /**
     * Chooses a payment path by mSdkConfig: "has_other_pay" equal to "1" opens the other-pay
     * channel, anything else (including a missing key) asks the server for an order id and then
     * starts a Google purchase.
     */
    @Override
    public void pay(float price, final String productId, String productName, String serverId, String playerId, String playerName, String waresId, String productDesc, int payChannel) {
        // Refreshes mAct from the platform manager so the purchase UI attaches to the current
        // activity.
        mAct = MelleRelPlatformManager.getInstance().getActivity();
        GameData gameData = PlatformData.getInstance().getGameData().convert();
        final String sdkId = SdkConfig.getInstance().getSdkIdByName("com.mellerel.forgama.GamaImpl");
        final String gameServerId = gameData.getServerId();
        final String device = DeviceUtil.getDeviceIDNew(mAct);
        final String roleId = gameData.getRoleId();
        // time is Unix time in seconds, for example 1700000000123 ms gives "1700000000".
        final String time = System.currentTimeMillis() / 1000 + "";
        final String uid = gameData.getAccountId();
        // containsKey keeps a missing key on the Google path; only the exact value "1" selects
        // other pay.
        if (mSdkConfig.containsKey("has_other_pay") && mSdkConfig.get("has_other_pay").equals("1")) {
            BCoreLog.d("pay_other");
            String customId = "";
            // customId stays empty when "pay_extra" is missing or empty.
            if (mSdkConfig.containsKey("pay_extra") && !TextUtils.isEmpty(mSdkConfig.get("pay_extra"))) {
                customId = mSdkConfig.get("pay_extra");
            }
            // The order id here is the current time in milliseconds as text, not a server order;
            // the finish callback always reports "other_pay_finish" with 1 whatever the bundle
            // holds.
            iGama.pay(mAct, SPayType.OTHERS, System.currentTimeMillis() + "", customId, productDesc, new IPayListener() {
                @Override
                public void onPayFinish(Bundle bundle) {
                    PlatformCallback.getInstance().payResult("other_pay_finish", 1);
                }
            });
        } else {
            BCoreLog.d("pay_google");
            // The price is cast to int, dropping the fraction: 4.99 becomes 4.
            MelleRelComImpl.getOrderId((int) price, uid, sdkId, gameServerId, payChannel, device, productId, productName, roleId, time, productDesc, new IGetOrderIdCallBack() {
                @Override
                public void callBack(int resultCode, String orderInfo, String orderid) {
                    // Result code 1 means an order was created; the game gets orderInfo first,
                    // then the purchase starts with the server order id and the rel_pid from
                    // orderInfo, falling back to productId. Any other code is passed on as the pay
                    // result.
                    if (1 == resultCode) {
                        CallBackListenerManager.getInstance().callGetOrderIdSuccessResult(orderInfo, resultCode, orderid);
                        // amount falls back to productId on a parse failure and is only logged.
                        String amount = getAmount(productId, orderInfo);
                        String relPid = getRelPid(productId, orderInfo);
                        MelleRelLog.e(TAG, "pay orderid = = " + orderid);
                        MelleRelLog.e(TAG, "pay amount = = " + amount);
                        MelleRelLog.e(TAG, "pay productId = = " + relPid);
                        iGama.pay(mAct, SPayType.GOOGLE, orderid, relPid, productDesc, new IPayListener() {
                            @Override
                            public void onPayFinish(Bundle bundle) {
                                // Reports "pay_finish" with 1 whatever the bundle holds, so this
                                // callback does not carry purchase success.
                                PlatformCallback.getInstance().payResult("pay_finish", 1);
                            }
                        });
                    } else {
                        CallBackListenerManager.getInstance().callPayResult(orderInfo, resultCode);
                    }
                }
            });
        }
    }


    /**
     * Entering the game, creating a role, opening the main page and levelling up all resend role
     * data, so iGama sees the latest role.
     */
    @Override
    public void onEnterGame() {
        BCoreLog.d("onEnterGame");
        registerRoleInfo();
    }

    @Override
    public void onCreateRole() {
        super.onCreateRole();
        BCoreLog.d("createRole");
        registerRoleInfo();
    }

    @Override
    public void openMainPage() {
        super.openMainPage();
        BCoreLog.d("openMainPage");
        registerRoleInfo();
    }

    @Override
    public void onLevelUp() {
        super.onLevelUp();
        BCoreLog.d("onLevelUp");
        registerRoleInfo();
    }

    /**
     * Lifecycle calls are forwarded only once mAct is set; before that they are just logged.
     */
    @Override
    public void onResume() {
        if (mAct != null) {
            iGama.onResume(mAct);
        }
        BCoreLog.d("onResumeGame");
    }

    @Override
    public void onDestroy() {
        if (mAct != null) {
            iGama.onDestroy(mAct);
        }
        BCoreLog.d("onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAct != null) {
            iGama.onPause(mAct);
        }
        BCoreLog.d("onPause");
    }

    @Override
    public int getLogoutType() {
        return 113;
    }

    @Override
    public void onStop() {
        super.onStop();
        BCoreLog.d("onStop");
        if (mAct != null) {
            iGama.onStop(mAct);
        }
    }

    /**
     * Returns true; openCustomerService is what opens the service page.
     */
    @Override
    public boolean hasCustomerService() {
        return true;
    }


    /**
     * Reports exit at once with code 105 and an empty message; no iGama call is made.
     */
    @Override
    public void exit() {
        BCoreLog.d("exit");
        int code = 105;
        String message = "";
        PlatformCallback.getInstance().exitResult(message, code);
    }

    /**
     * Replaces the activity used by later iGama calls and lets the mAct-guarded lifecycle
     * forwarding start.
     */
    @Override
    public void setActivity(Activity act) {
        BCoreLog.d("setActivity");
        mAct = act;
    }

    /**
     * Logs the text and shows it as a long toast on mAct.
     */
    public void showMessage(String msg) {
        MelleRelLog.e(TAG, msg);
        Toast.makeText(mAct, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Parses json and returns its "amount" as a string; invalid JSON or a missing key throws
     * JSONException and yields defaultValue instead, e.g. {"amount":"30"} gives "30" while "oops"
     * gives defaultValue.
     */
    private static String getAmount(String defaultValue, String json) {
        String amount = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            amount = jsonObject.getString("amount");
        } catch (JSONException e) {
            e.printStackTrace();
            amount = defaultValue;
        }
        return amount;
    }

    /**
     * Forwards permission results to iGama only when mAct is set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PL.i("activity onRequestPermissionsResult");
        if (mAct != null)
            iGama.onRequestPermissionsResult(mAct, requestCode, permissions, grantResults);
    }

    /**
     * Reads the current role from PlatformData and registers it with iGama; vipLevel is sent as
     * "-1" when the game data has no such entry.
     */
    private void registerRoleInfo() {

        GameData gameData = PlatformData.getInstance().getGameData().convert();
        iGama.registerRoleInfo(mAct, gameData.getRoleId(), gameData.getRoleName(), gameData.getRoleLevel(), gameData.getData("vipLevel", "-1"), gameData.getServerId(), gameData.getServerName());
    }

    /**
     * Opens the iGama web view; the data map is not read.
     */
    public void gamaWebInvitation(Map<String, Object> data) {
        iGama.openWebview(mAct);
    }

    /**
     * data must contain "url"; a missing key makes toString throw NullPointerException.
     */
    public void openWebPage(Map<String, Object> data) {
        String url = data.get("url").toString();
        iGama.openWebPage(mAct, GamaOpenWebType.CUSTOM_URL, url);
    }


    /**
     * Opens the other-pay channel like pay's first branch, but takes productDesc from data's
     * "extra" and does not check "has_other_pay".
     */
    public void gamaThridPay(Map<String, Object> data) {
        BCoreLog.d("gama_other_pay_thrid");
        String productDesc = data.get("extra").toString();
        String customId = "";
        if (mSdkConfig.containsKey("pay_extra") && !TextUtils.isEmpty(mSdkConfig.get("pay_extra"))) {
            customId = mSdkConfig.get("pay_extra");
        }
        iGama.pay(mAct, SPayType.OTHERS, System.currentTimeMillis() + "", customId, productDesc, new IPayListener() {
            @Override
            public void onPayFinish(Bundle bundle) {
                PlatformCallback.getInstance().payResult("other_pay_finish", 1);
            }
        });
    }

    /**
     * Runs the same order-then-purchase flow as pay's Google branch, with price, product fields
     * and payExtra taken from data and the order requested through PlatformHttp with a float
     * price.
     */
    public void gamaGooglePay(Map<String, Object> data) {

        // The app channel id must be an integer string, or Integer.parseInt throws
        // NumberFormatException before any request is made.
        int payChannel = Integer.parseInt(AppUtils.getChannelId(PlatformModule.getInstance().getActivity()));
        mAct = MelleRelPlatformManager.getInstance().getActivity();
        GameData gameData = PlatformData.getInstance().getGameData().convert();
        final String sdkId = SdkConfig.getInstance().getSdkIdByName("com.mellerel.forgama.GamaImpl");
        final String gameServerId = gameData.getServerId();
        final String device = DeviceUtil.getDeviceID(mAct);
        final String roleId = gameData.getRoleId();
        final String time = System.currentTimeMillis() / 1000 + "";
        final String uid = gameData.getAccountId();
        // Float.parseFloat keeps the fraction here, e.g. "4.99" stays 4.99.
        float price = Float.parseFloat(data.get("price").toString());
        final String productId = data.get("productId").toString();
        String productName = data.get("productName").toString();
        // payExtra is sent with the order request and again to the purchase.
        final String productDesc = data.get("payExtra").toString();
        BCoreLog.d("gama_other_pay_google");

        PlatformHttp.getOrderId(price, uid, sdkId, gameServerId, payChannel, device, productId, productName, roleId, time, productDesc, new IOrderCallback() {
            @Override
            public void onFinish(int returnCode, String orderInfo, String extraCode) {
                // Return code 1 means success; extraCode is the order id given to the purchase and
                // to the order-id callback.
                if (1 == returnCode) {
                    CallBackListenerManager.getInstance().callGetOrderIdSuccessResult(orderInfo, returnCode, extraCode);
                    String amount = getAmount(productId, orderInfo);
                    String relPid = getRelPid(productId, orderInfo);
                    MelleRelLog.e(TAG, "pay orderid = = " + extraCode);
                    MelleRelLog.e(TAG, "pay amount = = " + amount);
                    MelleRelLog.e(TAG, "pay productId = = " + relPid);

                    iGama.pay(mAct, SPayType.GOOGLE, extraCode, relPid, productDesc, new IPayListener() {
                        @Override
                        public void onPayFinish(Bundle bundle) {
                            PlatformCallback.getInstance().payResult("pay_finish", 1);
                        }
                    });
                } else {
                    CallBackListenerManager.getInstance().callPayResult(orderInfo, returnCode);
                }
            }
        });
    }

    /**
     * Same parsing rule as getAmount but for "rel_pid": the store product id from the order, or
     * defaultValue if the JSON is invalid or lacks that key.
     */
    private static String getRelPid(String defaultValue, String json) {
        String productId = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            productId = jsonObject.getString("rel_pid");
        } catch (JSONException e) {
            e.printStackTrace();
            productId = defaultValue;
        }
        return productId;
    }

    /**
     * Shares to the FACEBOOK type and reports "gamaShare" with 1 on success or -10504 on failure;
     * data must hold "thridPlatfromType" or toString throws.
     */
    public void gamaShare(Map<String, Object> data) {
        BCoreLog.d("gamaShare");

        String localImageUrl = "";
        String contentUrl = "";
        // localImageUrl takes precedence: contentUrl is read only when no local image is given,
        // and both stay empty when neither key is present.
        if (data.get("localImageUrl") != null) {
            localImageUrl = data.get("localImageUrl").toString();
        } else if (data.get("contentUrl") != null) {
            contentUrl = data.get("contentUrl").toString();
        }
        String thridPlatfromType = data.get("thridPlatfromType").toString();

        iGama.gamaShare(mAct, GamaThirdPartyType.FACEBOOK, "", contentUrl, localImageUrl, new ISdkCallBack() {
            @Override
            public void success() {
                PlatformCallback.getInstance().extraResult("gamaShare", 1, "");
            }

            @Override
            public void failure() {
                PlatformCallback.getInstance().extraResult("gamaShare", -10504, "");
            }
        });
    }

    /**
     * Decodes the image file at path, inserts it into MediaStore and returns a Uri for the
     * inserted image; a missing file or any later exception reports -10504 under functionName and
     * returns null.
     */
    private Uri toURI(String path, String functionName) {
        FileInputStream fileIs;
        try {
            fileIs = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            PlatformCallback.getInstance().extraResult(functionName, -10504, "");
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(fileIs);
            // insertImage with null title and description stores the bitmap and returns its
            // content URL string, which Uri.parse turns into the result.
            String contentUrl = MediaStore.Images.Media.insertImage(mAct.getContentResolver(), bitmap, null, null);
            return Uri.parse(contentUrl);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformCallback.getInstance().extraResult(functionName, -10504, "");
            return null;
        }
    }


    /**
     * Fetches the signed-in user's profile: cancel reports -10505, error -10504, and success sends
     * the UserInfo serialised by Gson as the extra.
     */
    public void fetchUserProfile(Map<String, Object> data) {
        BCoreLog.d("fetchUserProfile");
        iGama.gamaGetUserProfile(mAct, new UserProfileCallback() {
            @Override
            public void onCancel() {
                PlatformCallback.getInstance().extraResult("fetchUserProfile", -10505, "");
            }

            @Override
            public void onError(String s) {
                PlatformCallback.getInstance().extraResult("fetchUserProfile", -10504, "");
            }

            @Override
            public void onSuccess(UserInfo data) {
                Gson gson = new Gson();
                String json = gson.toJson(data);
                PlatformCallback.getInstance().extraResult("fetchUserProfile", 1, "", json);
            }
        });
    }

    /**
     * data must hold an integer "limit" and a "pagingState"; "1" pages forward with the saved next
     * cursor, "2" back with previous, and any other value sends an empty cursor.
     */
    public void fetchFriendLists(Map<String, Object> data) {
        BCoreLog.d("fetchFriendLists");
        int limit = Integer.parseInt(data.get("limit").toString());
        String pagingState = data.get("pagingState").toString();
        String key = "";
        if ("1".equals(pagingState)) {
            key = next;
        } else if ("2".equals(pagingState)) {
            key = previous;
        }
        Bundle bundle = new Bundle();
        // With limit 25 the fields value becomes "friends.limit(25){id}".
        bundle.putString("fields", "friends.limit(" + limit + "){id}");
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
            }
        });

        // The friends query runs through iGama with the fields bundle, cursor key and limit;
        // outcomes are reported under "fetchFriendLists".
        iGama.gamaFetchFriends(mAct, GamaThirdPartyType.FACEBOOK, bundle, key, limit, new FetchFriendsCallback() {
            @Override
            public void onError() {
                BCoreLog.d("fetchFriendLists:error");
                PlatformCallback.getInstance().extraResult("fetchFriendLists", -10504, "error");
            }

            @Override
            public void onSuccess(JSONObject jsonObject, List<FriendProfile> list, String nextCursor, String previousCursor, int i) {

                // Cursors are saved before reporting so the next call with pagingState "1" or "2"
                // can continue from this page.
                next = nextCursor;
                previous = previousCursor;
                BCoreLog.d("fetchFriendLists:success");
                PlatformCallback.getInstance().extraResult("fetchFriendLists", 1, "success", jsonObject);
            }
        });

    }

    /**
     * Sends the local image at "localImageUrl" through the messenger share type with empty text
     * and content URL; the key must be present or toString throws.
     */
    public void sendMessageToFriends(Map<String, Object> data) {
        BCoreLog.d("sendMessageToFriends");
        String localImageUrl = data.get("localImageUrl").toString();
        iGama.gamaShare(mAct, GamaThirdPartyType.FACEBOOK_MESSENGER, "", "", localImageUrl, new ISdkCallBack() {
            @Override
            public void success() {
                PlatformCallback.getInstance().extraResult("sendMessageToFriends", 1, "success");
            }

            @Override
            public void failure() {
                PlatformCallback.getInstance().extraResult("sendMessageToFriends", -10504, "error");
            }
        });
    }


    /**
     * Builds one FriendProfile per id in the comma-separated "userids" and invites them with
     * "message", passing "title" as the url argument.
     */
    public void inviteFriends(Map<String, Object> data) {
        BCoreLog.d("inviteFriends");
        String ids = data.get("userids").toString();
        String message = data.get("message").toString();
        String url = data.get("title").toString();
        String thridPlatfromType = data.get("thridPlatfromType").toString();
        // "11,22" gives two profiles; an empty string still splits to one empty id, so one profile
        // with an empty third id is sent.
        String[] idsList = ids.split(",");
        List<FriendProfile> fbFriendFiledList = new ArrayList<>();
        FriendProfile fbUserProfile = null;
        for (int i = 0; i < idsList.length; i++) {
            fbUserProfile = new FriendProfile();
            fbUserProfile.setThirdId(idsList[i]);
            fbFriendFiledList.add(fbUserProfile);
        }

        iGama.gamaInviteFriends(mAct, GamaThirdPartyType.FACEBOOK, fbFriendFiledList, message, url, new InviteFriendsCallback() {
            @Override
            public void failure() {
                BCoreLog.d("inviteFriends:error");
                PlatformCallback.getInstance().extraResult("inviteFriends", -10504, "error");
            }

            // The returned list is serialised by Gson to a JSON array string and sent as the
            // extra.
            @Override
            public void success(String s, List<String> list) {
                BCoreLog.d("inviteFriends:success");
                Gson gson = new Gson();
                String str = gson.toJson(list);
                PlatformCallback.getInstance().extraResult("inviteFriends", 1, "success", str);
            }
        });
    }

    public void getProfilePictureUri(Map<String, Object> data) {
        Uri profile = ImageRequest.getProfilePictureUri("fbid", 100, 100);
    }


    /**
     * "1" checks the FACEBOOK type, "2" FACEBOOK_MESSENGER, and any other value reports false
     * without asking iGama.
     */
    public void isSharingSupport(Map<String, Object> data) {
        String thridPlatfromType = data.get("thridPlatfromType").toString();
        Boolean supportType = false;
        if ("1".equals(thridPlatfromType)) {
            supportType = iGama.gamaShouldShareWithType(mAct, GamaThirdPartyType.FACEBOOK);
        } else if ("2".equals(thridPlatfromType)) {
            supportType = iGama.gamaShouldShareWithType(mAct, GamaThirdPartyType.FACEBOOK_MESSENGER);
        }
        // The result is reported under "isSupportShare", not under this method's name.
        PlatformCallback.getInstance().extraResult("isSupportShare", 1, "success", supportType);
    }

    /**
     * Opens the iGama service page with an empty url.
     */
    @Override
    public void openCustomerService() {
        BCoreLog.d("openCustomerService");
        iGama.openWebPage(mAct, GamaOpenWebType.SERVICE, "");
    }


    /**
     * Takes comma-separated ids and uses ONLY, so the result goes back as the JSONArray object
     * under "queryProductDetail".
     */
    public void queryProductDetail(Map<String, Object> data) {
        BCoreLog.d("queryProductDetail");
        String productIds = data.get("productIds").toString();
        List<String> list = new ArrayList<>(Arrays.asList(productIds.split(",")));

        getGamaQueryProductDetail(list, ONLY);
    }

    public void getProductsInfo(Map<String, Object> data) {
        BCoreLog.d("getProductsInfo");
        String productIds = data.get("products").toString();
        // split takes a regex, so the pipe is escaped; a bare "|" would split between every
        // character.
        List<String> list = new ArrayList<>(Arrays.asList(productIds.split("\\|")));
        getGamaQueryProductDetail(list, NORMAL);
    }

    /**
     * Queries the ids exactly as given and reports under "getProductsInfoJson".
     */
    public void getProductsInfoJson(Map<String, Object> data) {
        BCoreLog.d("getProductsInfoJson");
        String productIds = data.get("products").toString();
        List<String> list = new ArrayList<>(Arrays.asList(productIds.split("\\|")));
        getGamaQueryProductDetailJson(list, false);
    }

    /**
     * Translates the game's ids to store skus through mProducts before querying and reports under
     * "getProductsInfos".
     */
    public void getProductsInfos(Map<String, Object> data) {
        BCoreLog.d("getProductsInfos");
        String productIds = data.get("products").toString();
        List<String> list = new ArrayList<>(Arrays.asList(productIds.split("\\|")));
        getGamaQueryProductDetailJson(list, true);
    }

    /**
     * Drops empty ids, queries Google sku details and reports one JSON entry per remaining id in
     * request order.
     */
    private void getGamaQueryProductDetail(List<String> list, int flag) {
        String gamaQueryProductDetail = "queryProductDetail";
        if (flag == NORMAL) {
            gamaQueryProductDetail = "getProductsInfo";
        }
        final String functionName = gamaQueryProductDetail;
        final List<String> lastSkus = new ArrayList<>();
        // Empty entries are removed, so "a||b" splits to [a, "", b] and queries [a, b].
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i)))
                lastSkus.add(list.get(i));
        }

        iGama.gamaQueryProductDetail(mAct, SPayType.GOOGLE, lastSkus, new GamaQueryProductListener() {
            @Override
            public void onQueryResult(Map<String, SkuDetails> result) {
                // A null or empty result is reported with code 1 and an explanatory message, not
                // with an error code.
                if (result != null && !result.isEmpty()) {
                    JSONArray gamaQueryProductDetail = new JSONArray();
                    JSONObject json;
                    boolean isOk = false;
                    for (int i = 0; i < lastSkus.size(); i++) {
                        json = new JSONObject();
                        try {
                            // A sku missing from the result still gets an entry: its own id as
                            // productId and a single space for every other field.
                            json.put("productId", result.get(lastSkus.get(i)) == null ? lastSkus.get(i) : result.get(lastSkus.get(i)).getSku());
                            json.put("type", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getType());
                            json.put("price", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getPrice());
                            json.put("title", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getTitle());
                            json.put("description", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getDescription());
                            json.put("price_amount_micros", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getPrice_amount_micros());
                            json.put("price_currency_code", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getPrice_currency_code());
                            BCoreLog.d("gamaQueryProductDetail:" + gamaQueryProductDetail);
                            gamaQueryProductDetail.put(json);

                            // A single exception ends the loop with isOk false, so no partial
                            // array is sent; a non-empty result with no requested ids also leaves
                            // isOk false and reports -10201.
                            isOk = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            isOk = false;
                            break;
                        }
                    }
                    if (isOk) {
                        // ONLY sends the JSONArray object; NORMAL sends its string form.
                        PlatformCallback.getInstance().extraResult(functionName, 1, "success", flag != ONLY ? gamaQueryProductDetail.toString() : gamaQueryProductDetail);
                    } else {
                        PlatformCallback.getInstance().extraResult(functionName, -10201, "failure", "");
                    }

                } else {
                    PlatformCallback.getInstance().extraResult(functionName, 1, "no item or not support google-pay", "");
                }
            }
        });
    }


    /**
     * When modifyProducts is true, each game id is translated to its store sku through mProducts
     * and ids without a mapping are skipped; e.g. "gem_60|gem_300" with mProducts {gem_60: sku.a}
     * queries [sku.a] and skips gem_300.
     */
    private void getGamaQueryProductDetailJson(List<String> list, final boolean modifyProducts) {
        final List<String> lastSkus = new ArrayList<>();
        // maps the queried store sku back to the game's product id
        final Map<String, String> skusKey = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i))) {
                // Translation depends on getList having filled mProducts; while it is empty,
                // nothing is queried on this path.
                if (modifyProducts) {
                    if (mProducts != null && mProducts.size() > 0)
                        if (mProducts.get(list.get(i)) != null) {
                            lastSkus.add(mProducts.get(list.get(i)));
                            skusKey.put(mProducts.get(list.get(i)), list.get(i));
                        }
                } else
                    lastSkus.add(list.get(i));
            }
        }
        BCoreLog.d("list: " + lastSkus);
        BCoreLog.d("list: " + skusKey);
        iGama.gamaQueryProductDetail(mAct, SPayType.GOOGLE, lastSkus, new GamaQueryProductListener() {
            @Override
            public void onQueryResult(Map<String, SkuDetails> result) {
                String getProductsInfoJson = "getProductsInfoJson";
                String getProductsInfos = "getProductsInfos";
                String methodName = getProductsInfoJson;
                // The callback name follows the same flag that chose how ids were collected.
                if (modifyProducts) {
                    methodName = getProductsInfos;
                }
                // Unlike getGamaQueryProductDetail, an empty or null result here reports -10201
                // with an empty JSONArray.
                if (result != null && !result.isEmpty()) {
                    JSONArray gamaQueryProductDetail = new JSONArray();
                    JSONObject json;
                    boolean isOk = false;
                    for (int i = 0; i < lastSkus.size(); i++) {
                        json = new JSONObject();
                        try {
                            if (modifyProducts) {
                                // productId is reported as the game's id, looked up in skusKey by
                                // the returned sku, or by the requested sku when the store
                                // returned nothing for it, so callers get back the ids they sent.
                                json.put("productId", (result.get(lastSkus.get(i)) == null ? skusKey.get(lastSkus.get(i)) : skusKey.get(result.get(lastSkus.get(i)).getSku())));
                            } else {
                                json.put("productId", result.get(lastSkus.get(i)) == null ? lastSkus.get(i) : result.get(lastSkus.get(i)).getSku());
                            }
                            json.put("type", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getType());
                            json.put("price", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getPrice());
                            json.put("title", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getTitle());
                            json.put("description", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getDescription());
                            json.put("price_amount_micros", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getPrice_amount_micros());
                            json.put("price_currency_code", result.get(lastSkus.get(i)) == null ? " " : result.get(lastSkus.get(i)).getPrice_currency_code());
                            BCoreLog.d("gamaQueryProductDetail:" + gamaQueryProductDetail);
                            gamaQueryProductDetail.put(json);

                            isOk = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            isOk = false;
                            break;
                        }
                    }

                    if (isOk) {
                        // Results here are always sent as a JSONArray object, empty on failure.
                        PlatformCallback.getInstance().extraResult(methodName, 1, "success", gamaQueryProductDetail);
                    } else {
                        JSONArray emptyArray = new JSONArray();
                        PlatformCallback.getInstance().extraResult(methodName, -10201, "failure", emptyArray);
                    }

                } else {
                    JSONArray emptyArray = new JSONArray();
                    PlatformCallback.getInstance().extraResult(methodName, -10201, "no item or not support google-pay", emptyArray);
                }
            }
        });
    }


    /**
     * Opens the iGama platform page; the data map is not read.
     */
    public void openPlatform(Map<String, Object> data) {
        iGama.openPlatform(mAct);
    }


    /**
     * null data and type "account" open BIND_ACCOUNT, "google" opens BIND_TO_GOOGLE; any other
     * type makes no call and sends no callback. Results are reported under "openBindFuntion" with
     * 1 or -10504.
     */
    public void openBindFuntion(Map<String, Object> data) {

        if (data == null) {
            iGama.openFunction(mAct, GsFunctionType.BIND_ACCOUNT, new ISdkCallBack() {
                @Override
                public void success() {
                    PlatformCallback.getInstance().extraResult("openBindFuntion", 1, "success");
                }

                @Override
                public void failure() {
                    PlatformCallback.getInstance().extraResult("openBindFuntion", -10504, "failure");
                }
            });
        } else {
            // With non-null data, "type" must be present or toString throws.
            String type = data.get("type").toString();
            if ("google".equals(type)) {
                iGama.openFunction(mAct, GsFunctionType.BIND_TO_GOOGLE, new ISdkCallBack() {
                    @Override
                    public void success() {
                        PlatformCallback.getInstance().extraResult("openBindFuntion", 1, "success");
                    }

                    @Override
                    public void failure() {
                        PlatformCallback.getInstance().extraResult("openBindFuntion", -10504, "failure");
                    }
                });
            } else if ("account".equals(type)) {
                iGama.openFunction(mAct, GsFunctionType.BIND_ACCOUNT, new ISdkCallBack() {
                    @Override
                    public void success() {
                        PlatformCallback.getInstance().extraResult("openBindFuntion", 1, "success");
                    }

                    @Override
                    public void failure() {
                        PlatformCallback.getInstance().extraResult("openBindFuntion", -10504, "failure");
                    }
                });
            }
        }

    }

    /**
     * Same binding flow as openBindFuntion with type "1" for BIND_TO_GOOGLE and "2" for
     * BIND_ACCOUNT; results are also reported under "openBindFuntion".
     */
    public void showAuthennticationView(Map<String, Object> data) {
        if (data == null) {
            iGama.openFunction(mAct, GsFunctionType.BIND_ACCOUNT, new ISdkCallBack() {
                @Override
                public void success() {
                    PlatformCallback.getInstance().extraResult("openBindFuntion", 1, "success");
                }

                @Override
                public void failure() {
                    PlatformCallback.getInstance().extraResult("openBindFuntion", -10504, "failure");
                }
            });
        } else {
            // Any type other than "1" or "2" makes no call and sends no callback.
            String type = data.get("type").toString();
            if ("1".equals(type)) {
                iGama.openFunction(mAct, GsFunctionType.BIND_TO_GOOGLE, new ISdkCallBack() {
                    @Override
                    public void success() {
                        PlatformCallback.getInstance().extraResult("openBindFuntion", 1, "success");
                    }

                    @Override
                    public void failure() {
                        PlatformCallback.getInstance().extraResult("openBindFuntion", -10504, "failure");
                    }
                });
            } else if ("2".equals(type)) {
                iGama.openFunction(mAct, GsFunctionType.BIND_ACCOUNT, new ISdkCallBack() {
                    @Override
                    public void success() {
                        PlatformCallback.getInstance().extraResult("openBindFuntion", 1, "success");
                    }

                    @Override
                    public void failure() {
                        PlatformCallback.getInstance().extraResult("openBindFuntion", -10504, "failure");
                    }
                });
            }
        }

    }


}
