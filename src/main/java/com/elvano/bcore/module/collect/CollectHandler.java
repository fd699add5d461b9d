/*
 * Runs device-info collection as a singleton. report loads config and the saved token and expiry,
 * then checkToken reuses a live token or fetches one, and both paths reach startReport.
 * startReport queues delayed messages on a background looper; each message builds a signed device
 * snapshot and posts it, and the reply decides whether a fingerprint id is kept, saved or
 * requested. Shared state (app_id, op_id, game_id, token, urls, mActivity) is filled by report and
 * initConfig, so report must run before checkToken or any network method. Every request is signed
 * with an MD5 over StringUtil.sortParamMap output, with the token appended for report and
 * device-id calls.
 */
package com.elvano.bcore.module.collect;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.elvano.bcore.utils.StringUtil;
import com.mellerel.openapi.MelleRel;
import com.elvano.android.framework.crypt.Md5;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.collect.utils.BatInfoReceiver;
import com.elvano.bcore.module.collect.utils.CollectCallBack;
import com.elvano.bcore.module.collect.utils.CollectHttp;
import com.elvano.bcore.module.collect.utils.DeviceInfoUtil;
import com.elvano.bcore.module.collect.utils.SPTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectHandler {
    private Activity mActivity;
    private OnModuleListener listener = null;

    private String op_id;
    private String game_id;

    private String token;
    /**
     * Compared against System.currentTimeMillis() / 1000, so it holds epoch seconds as the server
     * returns them.
     */
    private long expiredTime;

    private BatInfoReceiver receiver;

    private String url_token;
    private String url_report;
    private String url_device_id;

    private long beginTime = 0;//请求开始时间
    /**
     * Set by the first 507 reply and not reset here, so any later 507 ends the chain without
     * asking for a new token.
     */
    private boolean tokenRetried = false;//多次触发token过期 是否放行

    private Handler collectHandler;
    private final int BEGIN = 1;
    /**
     * Counts messages that found no fingerprint id; it is not reset, so it spans every report
     * chain started in the process.
     */
    private int reportCount = 0;//上报的次数
    /**
     * When false, as after login, the handler skips the limit and rescheduling and sends one
     * report per message.
     */
    private boolean isInit = true;


    /**
     * Holder class: the instance is created on first getInstance call, and class loading makes
     * that creation happen once.
     */
    private static class InstanceImpl {
        private static final CollectHandler mInstance = new CollectHandler();
    }

    public final static CollectHandler getInstance() {
        return CollectHandler.InstanceImpl.mInstance;
    }

    /**
     * 获取设备指纹ID
     *
     * @param args
     * @return
     */
    public String getFingerprintId(Map<String, Object> args) {
        String fpID = DeviceInfoUtil.getFingerprintId(mActivity);
        BCoreLog.d("DeviceInfo getFingerprintId == " + fpID);
        return fpID;
    }

    /**
     * 获取 ClientID
     */
    public String getClientId(Map<String, Object> args) {
        String clientId = DeviceInfoUtil.getYzid(mActivity);
        BCoreLog.d("DeviceInfo getClientId == " + clientId);
        return clientId;
    }

    private String app_id;

    /**
     * initConfig must come first, because it sets mActivity, which the SPTools reads below need.
     */
    public void report(String app_id) {
        this.app_id = app_id;
        initConfig();
        token = SPTools.getString(mActivity, "token");
        expiredTime = SPTools.getLong(mActivity, "expired");
        BCoreLog.d("DeviceInfo expiredTime==" + expiredTime);

        // true turns on the retry limit in the report handler.
        checkToken(true);
    }

    /**
     * 判断token是否过期
     */
    public void checkToken(boolean init) {
        this.isInit = init;

        // An empty token skips the expiry check and goes straight to getToken.
        if (TextUtils.isEmpty(token)) {
            BCoreLog.d("DeviceInfo 本地token为空，重新获取token");
            getToken();
            return;
        }


        BCoreLog.d("DeviceInfo currentTimeMillis==" + System.currentTimeMillis() / 1000);
        // Example: with expiredTime 1000, a current time of 999 seconds reuses the token, while
        // 1000 counts as expired.
        if (System.currentTimeMillis() / 1000 < expiredTime) {
            BCoreLog.d("DeviceInfo token未失效，直接上报");
            startReport();
        } else {
            BCoreLog.d("DeviceInfo token已失效，重新获取token");
            getToken();
        }
    }

    public void initConfig() {
        BCoreLog.d("DeviceInfo initConfig==");
        listener = CollectModule.getInstance().getModuleListener();
        mActivity = CollectModule.getInstance().getActivity();

        // The region is read each time initConfig runs, so all three urls always come from the
        // same region.
        if (BCoreUrls.getInstance().isForeign()) {
            //海外
            url_token = CollectConstants.GET_TOKEN_FOREIGN;
            url_report = CollectConstants.REPORT_INFO_FOREIGN;
            url_device_id = CollectConstants.GET_DEVICE_ID_FOREIGN;

        } else {
            //国内sdk
            url_token = CollectConstants.GET_TOKEN_CHINA;
            url_report = CollectConstants.REPORT_INFO_CHINA;
            url_device_id = CollectConstants.GET_DEVICE_ID_CHINA;
        }

        //注册电池广播
        receiver = new BatInfoReceiver();
        DeviceInfoUtil.registerBattery(mActivity, receiver);

        DeviceInfoUtil.getGlInfo(mActivity);

        Map<String, Object> invokeMap = new HashMap<>();
        invokeMap.put("key", "opid");
        // The map is reused: the second put replaces "key", so each invokeString call sees only
        // one key.
        op_id = MelleRel.invokeString("elvano", "getValue", invokeMap);
        invokeMap.put("key", "yz_game_id");
        game_id = MelleRel.invokeString("config", "getValue", invokeMap);
    }

    /**
     * 打包数据
     *
     * @param data
     */
    private Map<String, String> signInfo(JSONObject data) {
        // The data JSON is placed in the map so it enters the signature; buildParamString later
        // removes it from the query, and the JSON goes as the post body.
        Map<String, String> map = new HashMap<>();
        try {

            map.put("app_id", app_id);
            map.put("op_id", op_id);
            map.put("game_id", game_id);
            map.put("time", String.valueOf(System.currentTimeMillis() / 1000));

            map.put("data", data.toString());

            return map;
        } catch (Exception e) {
            e.printStackTrace();
            BCoreLog.d("DeviceInfo  collectInfo==采集信息出错");
            return null;
        }
    }


    public void getToken() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("app_id", app_id);
        paramsMap.put("game_id", game_id);
        paramsMap.put("op_id", op_id);

        // The token request is signed without a token, as none exists yet.
        String sign = Md5.getMD5(StringUtil.sortParamMap(paramsMap));
        paramsMap.put("sign", sign);

        BCoreLog.d("DeviceInfo getTokenParam=" + paramsMap.toString());

        CollectHttp.getToken(url_token, paramsMap, new CollectCallBack() {
            @Override
            public void callBack(JSONObject rt) {
                // Only code 0 with a data object stores the token and starts reporting; code 0
                // without data does nothing, and any other code is logged with no report started.
                int code = rt.optInt("code");
                if (code == 0) {
                    JSONObject data = rt.optJSONObject("data");
                    if (data != null) {
                        BCoreLog.d("DeviceInfo rt success==");
                        token = data.optString("token");
                        // A missing "expired" becomes 0, so the next checkToken treats the token
                        // as expired and asks again.
                        long expired = data.optLong("expired");
                        SPTools.saveString(mActivity, "token", token);
                        SPTools.saveLong(mActivity, "expired", expired);
                        startReport();
                    }
                } else {
                    BCoreLog.d("DeviceInfo getToken 请求失败");
                    CollectHttp.reportLog(CollectConstants.COLLECT_GET_TOKEN, "getToken 请求失败", "code=" + code);
                }
            }
        });

    }

    /**
     * 开始上报
     */
    public void startReport() {
        // 多线程编程模式
        // A new report chain replaces the earlier one, whose thread ends here.
        if (collectHandler != null) {
            // quitSafely still delivers messages already due but drops delayed ones, so a pending
            // BEGIN from the old chain does not fire.
            collectHandler.getLooper().quitSafely();
        }
        // Each call starts its own thread, which quits when its looper is stopped.
        HandlerThread ht = new HandlerThread("ReportHandler");
        ht.start();

        collectHandler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Trace with isInit true and no fingerprint id saved: messages at 3s, 13s and 23s
                // each queue the next and report, raising reportCount to 3; the message at 33s
                // quits without reporting. Once the count is 3, a chain started later, as after a
                // token refresh, quits at its first message.
                if (msg.what == BEGIN) {
                    BCoreLog.d("DeviceInfo isInit=" + isInit);
                    if (isInit) {
                        if (reportCount >= 3) {
                            BCoreLog.d("DeviceInfo 上报次数上限已触发 reportCount==" + reportCount);
                            getLooper().quitSafely();
                            return;
                        } else {
                            String fpId = DeviceInfoUtil.getFingerprintId(mActivity);
                            if (TextUtils.isEmpty(fpId)) {
                                //为空，则去上报一次，如果不为空，就保持不变
                                BCoreLog.d("DeviceInfo 指纹id为空 reportCount==" + reportCount);

                                // The fingerprint id seen here is the one saved by earlier
                                // replies, since this message's own report has not been sent yet.
                                collectHandler.sendEmptyMessageDelayed(BEGIN, 10 * 1000);
                                reportCount++;
                            }
                        }
                    }
                    // Runs on the background thread, whether or not a retry was queued above.
                    buildReportInfo();
                }
            }
        };

        // The first report goes 3 seconds after the chain starts.
        collectHandler.sendEmptyMessageDelayed(BEGIN, 3 * 1000);

    }

    /**
     * 实时采集数据上报
     */
    public void buildReportInfo() {
        // The same timestamp goes into the snapshot and stays in beginTime.
        beginTime = System.currentTimeMillis();

        //实时采集数据
        JSONObject deviceObj = DeviceInfoUtil.deviceInfo(mActivity, beginTime, op_id, game_id);
        if (deviceObj == null) {
            BCoreLog.d("DeviceInfo deviceObj为空=");
            return;
        }

        //拼接参数
        Map<String, String> signMap = signInfo(deviceObj);
        // The sign covers the sorted fields of signInfo, data included, followed by the token,
        // before "sign" itself is added.
        String sign = StringUtil.sortParamMap(signMap) + token;
        BCoreLog.d("DeviceInfo 签名参数=" + StringUtil.sortParamMap(signMap));

        signMap.put("sign", Md5.getMD5(sign));

        // buildParamString removes data from signMap and turns the rest into query parameters
        // appended to the url.
        report(url_report + buildParamString(signMap), deviceObj.toString());
    }

    /**
     * 上报采集数据
     *
     * @param deviceObj
     */
    private void report(String url, String deviceObj) {
        CollectHttp.httpPost(CollectConstants.TYPE_REPORT, url, deviceObj, new CollectCallBack() {
            @Override
            public void callBack(JSONObject rt) {
                // Code 0 hands the server's flags to the fingerprint logic, 507 refreshes the
                // token once, and any other code runs the fingerprint logic with no new id.
                int code = rt.optInt("code");
                if (code == 0) {
                    BCoreLog.d("DeviceInfo sd success==" + rt);

                    String isNewDevice = rt.optString("get_new_device_id");
                    String newFpId = rt.optString("report_id");

                    //取新下发的 指纹id
                    getFingerprintId(isNewDevice, newFpId);
                } else if (code == 507) {

                    if (tokenRetried) {
                        BCoreLog.d("DeviceInfo token已过期一次，疑似触发死循环，直接return");
                        return;
                    }
                    tokenRetried = true;


                    BCoreLog.d("DeviceInfo token无效或者已过期" + rt);
                    CollectHttp.reportLog(CollectConstants.COLLECT_REPORT, "token无效或者已过期", "code=" + code);
                    //重新获取token，tokenRetried限制只重试一次，防止死循环
                    getToken();
                    return;
                } else {
                    BCoreLog.d("DeviceInfo 上报失败");
                    CollectHttp.reportLog(CollectConstants.COLLECT_REPORT, "Collect-report 上报失败", "code=" + code);

                    // With "0" and an empty id, a saved fingerprint is kept, and only an empty one
                    // leads to a device-id request.
                    getFingerprintId("0", "");
                }
            }
        });
    }

    /**
     * 获取设备指纹id
     *
     * @param isNewDevice
     * @param newFpId
     */
    private void getFingerprintId(String isNewDevice, String newFpId) {
        // Flag "1" always requests a new id; otherwise a saved id is kept, an empty one takes
        // report_id if present, and only when both are empty does the request run.
        String fpId = DeviceInfoUtil.getFingerprintId(mActivity);
        if (!"1".equals(isNewDevice)) {
            if (!TextUtils.isEmpty(fpId)) {
                BCoreLog.d("DeviceInfo getFingerprintId 本地设备指纹不为空==" + fpId);
                return;
            }
            BCoreLog.d("DeviceInfo getFingerprintId 本地设备指纹为空==" + fpId);
            if (!TextUtils.isEmpty(newFpId)) {
                BCoreLog.d("DeviceInfo getFingerprintId 保存reportId到本地" + fpId);
                SPTools.saveString(mActivity, "fingerprint_id", newFpId);
                return;
            }
        }
        Map<String, String> args = new HashMap<>();
        args.put("app_id", app_id);
        args.put("op_id", op_id);
        args.put("game_id", game_id);
        args.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        JSONObject deviceIds = new JSONObject();
        try {
            // client_id and elvano_id both come from getYzid.
            deviceIds.put("client_id", DeviceInfoUtil.getYzid(mActivity));
            deviceIds.put("android_id", DeviceInfoUtil.getAdid(mActivity));
            deviceIds.put("elvano_id", DeviceInfoUtil.getYzid(mActivity));
            deviceIds.put("imei", DeviceInfoUtil.getImei(mActivity));
            deviceIds.put("imsi", DeviceInfoUtil.getImsi(mActivity));
            deviceIds.put("google_ad_id", DeviceInfoUtil.getGoogleADId(mActivity));
            deviceIds.put("abt_mac", DeviceInfoUtil.getAbtMac(mActivity));
            deviceIds.put("sim_number", DeviceInfoUtil.getIccid(mActivity));
            deviceIds.put("wifi_mac", DeviceInfoUtil.getMac(mActivity));
            deviceIds.put("prop_serialno", DeviceInfoUtil.getPropSerialno(mActivity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        args.put("data", deviceIds.toString());

        BCoreLog.d("DeviceInfo getFingerprintId 签名参数==" + StringUtil.sortParamMap(args));
        // Signed like the report: sorted fields including data, then the token.
        String sign = Md5.getMD5(StringUtil.sortParamMap(args) + token);
        args.put("sign", sign);

        // buildParamString strips data from args, so the ids travel only as the body.
        CollectHttp.httpPost(CollectConstants.TYPE_GETID, url_device_id + buildParamString(args), deviceIds.toString(), new CollectCallBack() {
            @Override
            public void callBack(JSONObject rt) {
                int code = rt.optInt("code");
                if (code == 0) {
                    BCoreLog.d("DeviceInfo getFingerprintId 获取成功" + rt);
                    //根据返回code 进行判断
                    BCoreLog.d("DeviceInfo fp success==");
                    // The id is read from "prinodor_id" and saved under "fingerprint_id", the key
                    // getFingerprintId reads.
                    String yoozzuId = rt.optString("prinodor_id");
                    // A missing "prinodor_id" makes optString store an empty string, so the id still
                    // counts as empty later.
                    SPTools.saveString(mActivity, "fingerprint_id", yoozzuId);
                    BCoreLog.d("DeviceInfo save success==");
                } else {
                    CollectHttp.reportLog(CollectConstants.COLLECT_GET_DEVICE_ID, "getFingerprintId 获取失败", "code=" + code);
                    BCoreLog.d("DeviceInfo getFingerprintId 获取失败" + rt);
                }
            }
        });
    }

    /**
     * 去get方式的
     *
     * @param signMap
     */
    private RequestParams buildParamString(Map<String, String> signMap) {
        // Changes the caller's map, which is why every caller computes its sign before calling
        // this.
        signMap.remove("data");

        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        BCoreLog.d("DeviceInfo request string = " + requestParams);
        return requestParams;
    }

    /*
     * 释放广播
     * */
    public void onDestroy() {
        // Releases the receiver registered by initConfig.
        DeviceInfoUtil.unRegisterBattery(mActivity, receiver);
        receiver = null;
    }
}
