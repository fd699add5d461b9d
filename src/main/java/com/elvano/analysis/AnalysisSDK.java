/*
 * Collects analytics events from the host app and passes them to local storage for later upload,
 * and also offers throttled network-config fetches and DNS-over-HTTPS lookups. Callers get one
 * shared instance, call init once with a Context, then may turn on HTTP reporting, which gates
 * device-data collection, openId setup and config fetches. Event methods validate their input and
 * build an InternalInfo that DataHandler saves; reportCustomData does this on a background
 * executor after flattening a map of fields into one tab- and pipe-delimited line. getHttpDNS
 * picks a resolver path from isForeign and returns its addresses as a JSON string through a
 * callback.
 */
package com.elvano.analysis;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.elvano.analysis.callback.OnHttpDnsCallback;
import com.elvano.analysis.callback.OnHttpRequestCallback;
import com.elvano.analysis.callback.OnNetConfigCallback;
import com.elvano.analysis.callback.OnNewNetConfigCallback;
import com.elvano.analysis.internal.BatteryReceiver;
import com.elvano.analysis.internal.DataHandler;
import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.analysis.internal.InternalInfo;
import com.elvano.analysis.internal.OpenIdUtils;
import com.elvano.analysis.internal.ReportHandler;
import com.elvano.analysis.internal.Tools;
import com.elvano.analysis.internal.executor.CustomReportExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisSDK {

    private final String TAG = AnalysisSDK.class.getSimpleName();
    /**
     * Read through getInstance() by getHttpDNS to choose the resolver path; init(Context) passes
     * false, so the true initializer only holds until the first successful init.
     */
    public boolean isForeign = true;//默认是国内出海
    /**
     * Gates device-field collection in reportCustomData, openId initialisation, and both
     * network-config fetches; it stays false until setHttpReport(true, ...) is called.
     */
    public boolean isHttpReport = false;//默认不开启http上报

    private Context mContext;
    private Executor customReportExecutor;
    /**
     * Set only at the end of a successful init, so later init calls return before touching
     * storage, reporting or the battery receiver again.
     */
    private boolean isInit = false;

    /**
     * Generated once per successful init and passed as the stack field of every funnel event, so
     * all funnel events from one run share it; before init it is the empty string.
     */
    private String reportId = "";

    /**
     * Holder idiom: the JVM builds the instance only on the first getInstance call, and class
     * initialisation makes that creation happen once even across threads.
     */
    private static class InstanceImpl {
        private static final AnalysisSDK mInstance = new AnalysisSDK();
    }

    public static AnalysisSDK getInstance() {
        return AnalysisSDK.InstanceImpl.mInstance;
    }

    private AnalysisSDK() {

    }

    public void init(Context context) {
        init(context, false, false);
    }

    public void init(Context context, boolean isForeign) {
        init(context, isForeign, false);
    }

    /**
     * mContext and the DeviceInfo context are set before the isInit guard, so a repeated call
     * still replaces them, while isForeign and the handler setup keep the values from the first
     * successful call.
     */
    public void init(Context context, boolean isForeign, boolean initOpenId) {

        this.mContext = context;
        AnalysisLog.initAdLog(context);
        AnalysisLog.i(TAG, "init");
        if (context == null) {
            AnalysisLog.w(TAG, "init context is null, failed");
            return;
        }

        // Runs before the application-context check, so DeviceInfo has a context even when init
        // later stops because getApplicationContext returns null.
        DeviceInfo.getInstance().setContext(context);

        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            AnalysisLog.w(TAG, "init ApplicationContext is null, failed");
            return;
        }

        if (isInit) {
            return;
        }

        // Stored before the handlers start because every later branch on isForeign, including DNS
        // lookups, reads this field rather than the argument.
        this.isForeign = isForeign;//是否海外
        //1.初始化数据存储
        AnalysisLog.d("result", "初始化数据存储");
        // Storage is set up before reporting starts; event methods save through DataHandler, so it
        // must exist before any report call.
        DataHandler.getInstance().init(appContext, isForeign);
        //2.初始化数据上报
        AnalysisLog.d("result", "初始化数据上报");
        ReportHandler.getInstance().start(appContext, isForeign);
        //3.动态注册电量广播
        AnalysisLog.d("result", "动态注册电量广播");
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state at once; the receiver is registered on the application context to outlive any
        // Activity passed in.
        appContext.registerReceiver(new BatteryReceiver(),new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        AnalysisLog.d("result", "*********************************");
        AnalysisLog.d("result", "*         "+getVersion()+"        *");
        AnalysisLog.d("result", "*********************************");

        if (initOpenId) {
            OpenIdUtils.getInstance().init(appContext, isForeign);
        }

        // Hashes the current millisecond time joined with a random int, so two inits in the same
        // millisecond still differ with high likelihood.
        reportId = DeviceInfo.getInstance().md5Decode32(System.currentTimeMillis() + "" + new Random().nextInt());
        isInit = true;

    }

    /**
     * 设置是否开启网络上报(必须)
     *
     * @param httpReport
     * @param gameId
     */
    public void setHttpReport(boolean httpReport, String gameId) {
        // Uses the context saved by init, so init must run first; passing false only clears the
        // flag and leaves any earlier openId setup in place.
        this.isHttpReport = httpReport;
        if (isHttpReport) {
            OpenIdUtils.getInstance().setGameId(mContext, gameId);
            OpenIdUtils.getInstance().init(mContext, isForeign);
        }
    }

    /**
     * 设置是否开启网络上报(必须)
     *
     * @param httpReport
     */
    @Deprecated
    public void setHttpReport(boolean httpReport) {
        this.isHttpReport = httpReport;
        if (isHttpReport) {
            OpenIdUtils.getInstance().init(mContext, isForeign);
        }
    }

    /**
     * 重新初始化openid
     *
     * @param context
     */
    public void initOpenId(Context context) {
        // Refuses to initialise openId until reporting has been turned on with setHttpReport, and
        // only logs an error in that case.
        if (isHttpReport) {
            OpenIdUtils.getInstance().init(context, isForeign);
        } else {
            AnalysisLog.e(TAG, "用户未授权，暂不初始化openId!");
        }
    }

    public void startTimerReport(String eventLabel) {
        // The timer methods only forward to ReportHandler; resume maps to reStartTimeReport, which
        // ReportHandler is expected to pair with an earlier pause.
        ReportHandler.getInstance().startTimeReport(eventLabel);
    }

    public void stopTimerReport() {
        ReportHandler.getInstance().stopTimer();
    }

    public void pauseTimerReport() {
        ReportHandler.getInstance().pauseTimer();
    }

    public void resumeTimerReport() {
        ReportHandler.getInstance().reStartTimeReport();
    }

    /**
     * 上报漏斗服务,复用普通的上报接口
     *
     * @param eventId
     * @param eventLabel
     * @param desc
     * @param extend
     * @return
     */
    public boolean reportEventFunnel(String eventId, String eventLabel, String desc,
                                     String extend) {

        // Reuses the five-argument reportEvent, carrying the per-init reportId in the stack slot
        // so funnel steps can be grouped by run.
        return reportEvent(eventId, eventLabel, desc, reportId, extend);

    }

    /**
     * 启动事件上报
     *
     * @param eventId
     * @param eventLabel
     * @param desc
     * @param stack
     * @param extend
     * @return
     */
    public boolean reportEvent(String eventId, String eventLabel, String desc,
                               String stack, String extend) {

        AnalysisLog.i(TAG, "reportEvent");
        AnalysisLog.v(TAG, "eventLabel=" + eventLabel + "\neventId=" + eventId + "\ndesc=" + desc
                + "\nstack=" + stack + "\nextend=" + extend);

        // The label is checked before the id, so when both are empty only the label warning is
        // logged; either one empty returns false without saving anything.
        if (TextUtils.isEmpty(eventLabel)) {
            AnalysisLog.w(TAG, "eventLabel is empty, report failed");
            return false;
        }

        if (TextUtils.isEmpty(eventId)) {
            AnalysisLog.w(TAG, "eventId is empty, report failed");
            return false;
        }

        // Null optional fields become empty strings so InternalInfo never holds null text; a true
        // return means only that the event was handed to DataHandler, not that it was uploaded.
        desc = desc != null ? desc : "";
        stack = stack != null ? stack : "";
        extend = extend != null ? extend : "";

        InternalInfo info = new InternalInfo();
        info.setEventLabel(eventLabel);
        info.setEventId(eventId);
        info.setDescription(desc);
        info.setStack(stack);
        info.setExtra(extend);
        DataHandler.getInstance().save(info);

        return true;
    }

    /**
     * 旧的漏斗服务上报接口
     *
     * @param eventId
     * @param eventLabel
     * @param extend
     * @return
     */
    public boolean reportEvent(String eventId, String eventLabel, String extend) {

        AnalysisLog.i(TAG, "reportEvent");
        AnalysisLog.v(TAG, "eventLabel=" + eventLabel + "\neventId=" + eventId + "\nextend=" + extend);

        if (TextUtils.isEmpty(eventLabel)) {
            AnalysisLog.w(TAG, "eventLabel is empty, report failed");
            return false;
        }

        // Null extend is normalised before the id check, but both checks still come before any
        // object is built, so a rejected call saves nothing.
        extend = extend != null ? extend : "";

        if (TextUtils.isEmpty(eventId)) {
            AnalysisLog.w(TAG, "eventId is empty, report failed");
            return false;
        }


        InternalInfo info = new InternalInfo();
        info.setEventLabel(eventLabel);
        info.setEventId(eventId);
        info.setExtra(extend);
        // This legacy form has no description or stack arguments, so both are stored as empty
        // strings to match the shape of the five-argument call.
        info.setDescription("");
        info.setStack("");
        DataHandler.getInstance().save(info);

        return true;
    }

    /**
     * 自定义上报接口(定制化字段上报)
     *
     * @param context
     * @param eventId
     * @param eventLabel
     * @param desc
     * @param stack
     * @param ext
     */
    public void reportCustomData(Context context, String eventId, String eventLabel, String desc,
                                 String stack, Map<String, String> ext) {

        // The executor is created lazily on the first custom report and then reused for every
        // later one.
        if (customReportExecutor == null) {
            customReportExecutor = new CustomReportExecutor();
        }

        final String descFinal = desc != null ? desc : "";
        final String stackFinal = stack != null ? stack : "";

        // All validation happens inside the task, so the method returns at once and a rejected
        // report is only visible in the log; isHttpReport is also read when the task runs, not
        // when the call is made.
        customReportExecutor.execute(new Runnable() {
            @Override
            public void run() {

                AnalysisLog.i(TAG, "reportCustomData");
                AnalysisLog.v(TAG, "eventLabel=" + eventLabel + "\neventId=" + eventId + "\ndesc=" + descFinal
                        + "\nstack=" + stackFinal);

                if (TextUtils.isEmpty(eventLabel)) {
                    AnalysisLog.w(TAG, "eventLabel is empty, report failed");
                    return;
                }

                if (TextUtils.isEmpty(eventId)) {
                    AnalysisLog.w(TAG, "eventId is empty, report failed");
                    return;
                }

                // The map must hold non-empty game_id and eventname values, because both are
                // placed in the prefix of the formatted line.
                if (ext == null) {
                    AnalysisLog.w(TAG, "extra is null, report failed");
                    return;
                }

                String game_id = ext.get("game_id");
                if (TextUtils.isEmpty(game_id)) {
                    AnalysisLog.w(TAG, "gameId is null, report failed");
                    return;
                }

                String eventname = ext.get("eventname");
                if (TextUtils.isEmpty(eventname)) {
                    AnalysisLog.w(TAG, "eventName is null, report failed");
                    return;
                }


                //通用字段
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String serverTime = formatter.format(date);
                String unix_time = System.currentTimeMillis() / 1000 + "";
                // Uses the short standard-time name of the default zone, since the first argument
                // is false, so the label does not change during daylight saving.
                String time_zone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

                String deviceID = "";
                String device_model = "";
                String is_device_root = "";
                String net_type = "";
                String isp = "";
                String os_type = "";
                String device_type = "";
                String manufacturers = "";
                String language = "";
                String serial_number = "";
                String display_resolution = "";
                String is_push = "";
                String ram_total_capacity = "";
                String ram_remaining_capacity = "";
                String rom_total_capacity = "";
                String rom_remaining_capacity = "";
                String is_battery_capacity = "";
                String vpn = "";
                String ip = "";
                String area = "";

                // Without HTTP reporting every device field stays an empty string, so the output
                // line keeps the same number of pipe-separated columns either way.
                if (isHttpReport) {
                    deviceID = DeviceInfo.getInstance().getAndroidId();
                    device_model = DeviceInfo.getInstance().getModel();
                    is_device_root = DeviceInfo.getInstance().getRoot();
                    net_type = DeviceInfo.getInstance().getNetType();
                    isp = DeviceInfo.getInstance().getNetOperator();
                    os_type = DeviceInfo.getInstance().getOs();
                    // device_type comes from the same getModel call as device_model, so both
                    // columns hold the same value.
                    device_type = DeviceInfo.getInstance().getModel();
                    manufacturers = DeviceInfo.getInstance().getFactory();
                    language = Tools.getLanguage();
                    serial_number = Tools.getPhoneNumber(context);
                    display_resolution = DeviceInfo.getInstance().getResolution();
                    is_push = DeviceInfo.getInstance().getIsNotify();
                    ram_total_capacity = DeviceInfo.getInstance().getTotalMemSize();
                    ram_remaining_capacity = DeviceInfo.getInstance().getAvailableMemSize();
                    rom_total_capacity = DeviceInfo.getInstance().getTotalRomSize();
                    rom_remaining_capacity = DeviceInfo.getInstance().getAvailableRomSize();
                    is_battery_capacity = Tools.getBattery();
                    vpn = DeviceInfo.getInstance().getIsVpn();
                    // A missing or empty client_ip becomes the empty string; the IP is taken from
                    // the caller's map, not looked up on the device.
                    String clientIp = ext.get("client_ip");
                    if (TextUtils.isEmpty(clientIp)) {
                        clientIp = "";
                    }
                    ip = clientIp;
                    // The area is the country code of the locale in the Context passed to this
                    // call, not the one saved by init.
                    area = context.getResources().getConfiguration().locale.getCountry();
                } else {
                    AnalysisLog.e(TAG, "用户未授权，不采集设备相关信息!");
                }

                // plat_version and sdk_version are read outside the gate, so they are filled even
                // when device fields are blank.
                String plat_version = DeviceInfo.getInstance().getVersion();
                String sdk_version = getVersion();
                String channel_id = ext.get("channel_id");


                //定制字段
                String opid = ext.get("opid");
                String opgameid = ext.get("opgameid");
                String server_id = ext.get("server_id");
                String server_type = ext.get("server_type");
                String account = ext.get("account");
                String account_register_time = ext.get("account_register_time");
                String account_first_ingame_time = ext.get("account_first_ingame_time");
                String role_id = ext.get("role_id");
                String role_name = ext.get("role_name");
                String role_level = ext.get("level");
                String vip_level = ext.get("vip_level");
                String role_register_time = ext.get("role_register_time");
                String role_power = ext.get("role_power");
                String role_union_id = ext.get("role_union_id");
                String role_paid = ext.get("role_paid");
                String role_type = ext.get("role_type");
                String ad_user = ext.get("ad_user");

                //功能字段
                String extra_event_id = ext.get("extra_event_id");
                String loading_step = ext.get("loading_step");
                String is_key_loading_step = ext.get("is_key_loading_step");

                String extra_1 = ext.get("extra_1");//业务方自定义
                String extra_2 = ext.get("extra_2");
                String extra_3 = ext.get("extra_3");
                String extra_4 = ext.get("extra_4");
                String extra_5 = ext.get("extra_5");
                String extra_6 = ext.get("extra_6");
                String extra_7 = ext.get("extra_7");
                String extra_8 = ext.get("extra_8");
                String extra_9 = ext.get("extra_9");
                String extra_10 = ext.get("extra_10");


                // Builds 62 values: a prefix of game_id and eventname, 27 base fields, 19 custom
                // fields and 13 function fields. With game_id "12" and eventname "login" the line
                // starts "plat_12_login", a tab, then "login|12|" followed by the time columns.
                // Missing map keys that are not replaced print as the text null; channel_id falls
                // back to "0".
                String extra = String.format("plat_%s_%s\t%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|" +
                                "%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|" +
                                "%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|" +
                                "%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|" +
                                "%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|" +
                                "%s|%s|%s|%s|%s|%s|%s|%s|%s|%s",
                        game_id, eventname, eventname, //两项适应第一版本

                        game_id, serverTime, unix_time, time_zone, deviceID, device_model,
                        is_device_root, net_type, isp, os_type, sdk_version, plat_version,
                        device_type, manufacturers, serial_number, display_resolution, is_push,
                        ram_total_capacity, ram_remaining_capacity, rom_total_capacity,
                        rom_remaining_capacity, is_battery_capacity,
                        vpn, ip, area, language, (TextUtils.isEmpty(channel_id) ? "0" : channel_id),
                        //基础字段

                        plat_version, sdk_version, opid, opgameid, server_id, server_type, account, account_register_time,
                        account_first_ingame_time, role_id, role_name, role_level, vip_level, role_register_time,
                        role_power, role_union_id, role_paid, role_type, ad_user,
                        //定制字段

                        extra_event_id,loading_step,is_key_loading_step,extra_1, extra_2, extra_3, extra_4, extra_5,
                        extra_6 == null ? "" : extra_6, extra_7 == null ? "" : extra_7, extra_8 == null ? "" : extra_8,
                        extra_9 == null ? "" : extra_9, extra_10 == null ? "" : extra_10
                        //功能字段
                );
                // The whole formatted line goes into the extra field, so this record has the same
                // shape as one from reportEvent and follows the same storage path.
                InternalInfo info = new InternalInfo();
                info.setEventLabel(eventLabel);
                info.setEventId(eventId);
                info.setDescription(descFinal);
                info.setStack(stackFinal);
                info.setExtra(extra);
                DataHandler.getInstance().save(info);
            }
        });

    }

    /**
     * 获取上报设备信息
     *
     * @param context
     * @return
     */

    public String getDeviceInfo(Context context) {
        // The three device-info getters only forward to DeviceInfo serializers and return whatever
        // JSON text they produce.
        return DeviceInfo.getInstance().toJson(context);
    }
    public String getDeviceInfo2(Context context) {
        return DeviceInfo.getInstance().toJson2(context);
    }

    public String getDeviceInfoForNetwork(Context context) {
        return DeviceInfo.getInstance().toJsonNetData(context);
    }

    /**
     * 设置网络探针配置下发
     *
     * @param context
     * @param ConfigUrl
     * @param timeInterval 间隔分钟数
     * @param onNetConfigCallback
     */
    public void getNetWorkConfig(final Context context, final String ConfigUrl, String timeInterval, final OnNetConfigCallback onNetConfigCallback) {
        try {
            if (isHttpReport) {
                // With no interval given, or no stored timestamp yet, the fetch happens at once
                // and the interval is not checked.
                if (TextUtils.isEmpty(timeInterval) || TextUtils.isEmpty(Tools.getSaveString(context, "analysis_sp_name", "timeInterval"))) {//第一次不判断时间间隔
                    AnalysisLog.d(TAG,"timeInterval===第一次获取网络或者timeInterval为空");
                    // The timestamp is saved before the fetch starts, so a failed fetch still
                    // counts and holds back the next one for a full interval.
                    Tools.createSaveString(context, "analysis_sp_name", "timeInterval", System.currentTimeMillis() + "");
                    DeviceInfo.getInstance().getNetWorkConfig(context, ConfigUrl, onNetConfigCallback);
                } else {
                    AnalysisLog.d(TAG,"timeInterval===非第一次获取网络");
                    long nowTime = System.currentTimeMillis();
                    long savedTime = Long.parseLong(Tools.getSaveString(context, "analysis_sp_name", "timeInterval"));
                    // The interval is in minutes; with "30", 30 * 60 * 1000 = 1,800,000 ms, so a
                    // fetch happens only when more than half an hour has passed since the stored
                    // time.
                    if (nowTime - savedTime > Long.parseLong(timeInterval) * 60 * 1000) {
                        Tools.createSaveString(context, "analysis_sp_name", "timeInterval", nowTime + "");
                        DeviceInfo.getInstance().getNetWorkConfig(context, ConfigUrl, onNetConfigCallback);
                    } else {
                        AnalysisLog.d(TAG,"timeInterval===未到上报时间间隔");
                    }
                }
            } else {
                AnalysisLog.e(TAG, "用户未授权，网络探针操作暂停!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置网络探针配置下发(新版本)
     *
     * @param context
     * @param ConfigUrl
     * @param timeInterval 间隔分钟数
     * @param onNetConfigCallback
     */
    public void getNewNetWorkConfig(final Context context, final String ConfigUrl, String timeInterval, final OnNewNetConfigCallback onNetConfigCallback) {
        try {
            if (isHttpReport) {
                // Uses the same preference file and key as getNetWorkConfig, so a fetch by either
                // method restarts the interval for both.
                if (TextUtils.isEmpty(timeInterval) || TextUtils.isEmpty(Tools.getSaveString(context, "analysis_sp_name", "timeInterval"))) {//第一次不判断时间间隔
                    AnalysisLog.d(TAG,"timeInterval===第一次获取网络或者timeInterval为空");
                    Tools.createSaveString(context, "analysis_sp_name", "timeInterval", System.currentTimeMillis() + "");
                    DeviceInfo.getInstance().getNewNetWorkConfig(context, ConfigUrl, onNetConfigCallback);
                } else {
                    AnalysisLog.d(TAG,"timeInterval===非第一次获取网络");
                    long nowTime = System.currentTimeMillis();
                    long savedTime = Long.parseLong(Tools.getSaveString(context, "analysis_sp_name", "timeInterval"));
                    if (nowTime - savedTime > Long.parseLong(timeInterval) * 60 * 1000) {
                        Tools.createSaveString(context, "analysis_sp_name", "timeInterval", nowTime + "");
                        DeviceInfo.getInstance().getNewNetWorkConfig(context, ConfigUrl, onNetConfigCallback);
                    } else {
                        AnalysisLog.d(TAG,"timeInterval===未到上报时间间隔");
                    }
                }
            } else {
                AnalysisLog.e(TAG, "用户未授权，网络探针操作暂停!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @return boolean
     * @Description: 设置日志上传的间隔时间(仅打印日志)
     */
    public boolean setLogSendInterval() {

        // Only logs and always returns true; no interval is stored.
        AnalysisLog.i(TAG, "setLogSendInterval");

        return true;
    }

    /**
     * @return boolean
     * @Description: 设置是否开启日志
     * @param: @param isEnable 是否开启日志
     */
    public boolean setLogEnabled(boolean isEnable) {

        AnalysisLog.i(TAG, "setLogEnabled");

        // allowLog is a static flag on AnalysisLog, so the setting applies to all logging through
        // that class, not just this instance.
        AnalysisLog.allowLog = isEnable;

        return true;
    }

    public void getHttpDNS(String host, final OnHttpDnsCallback onHttpDnsCallback) {

        AnalysisLog.i(TAG, "getHttpDNS  host:" + host);

        String url = "";
        Map<String, String> header = new HashMap<>();

        // The foreign path asks a public DNS-over-HTTPS JSON endpoint by IP address and sets the
        // Host header so the request reaches the named service; the other path sends the host name
        // encrypted as hex.
        if (AnalysisSDK.getInstance().isForeign) {
            url = "https://8.8.8.8/resolve?name=" + host + "&type=A";
            header.put("Host", "dns.google");
        } else {
            // If encryption fails, encryptStr returns an empty string, so the query carries an
            // empty dn value.
            url = "http://119.29.29.29/d?dn=" + encryptStr(host) + "&id=YOUR_ACCOUNT_ID";
        }


        try {
            // The result object is built before the request so every path, success or error, can
            // answer the callback with the same shape: host plus ipv4 and ipv6 arrays, empty when
            // nothing was found.
            final JSONObject object = new JSONObject();
            final JSONArray ipv4 = new JSONArray();
            final JSONArray ipv6 = new JSONArray();
            object.put("host", host);
            object.put("ipv4", ipv4);
            object.put("ipv6", ipv6);

            // The arrays are final and filled inside the callback; object already holds references
            // to them, so entries added later appear in the JSON output.
            ReportHandler.getInstance().httpRequest(url, header, new OnHttpRequestCallback() {
                @Override
                public void onResult(String result) {

                    AnalysisLog.i(TAG, "getHttpDNS  onResult:" + result);

                    try {

                        // On the foreign path the callback is not called here; the IPv6 lookup
                        // that follows adds its results and then calls the callback with the
                        // combined object.
                        if (AnalysisSDK.getInstance().isForeign) {

                            JSONObject answerObject = new JSONObject(result);
                            JSONArray array = answerObject.optJSONArray("Answer");

                            // Answer holds one entry per record; only type 1 entries, which are A
                            // records, are kept, so CNAME or other records in the chain are
                            // skipped.
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject itemObject = array.optJSONObject(i);
                                //域名服务器类型
                                int type = itemObject.optInt("type");
                                //IPV4
                                if (type == 1) {
                                    String item = itemObject.optString("data");
                                    AnalysisLog.i(TAG, "getHttpDNS  new host:" + item);
                                    ipv4.put(item);
                                }
                            }

                            object.put("ipv4", ipv4);

                            getHttpDNSV6(host, ipv6, object, onHttpDnsCallback);

                        } else {


                            // An empty reply or a reply that fails to decrypt answers at once with
                            // the empty arrays, since decryprStr returns an empty string on
                            // failure.
                            if (result.isEmpty()) {
                                onHttpDnsCallback.onResult(object.toString());
                                return;
                            }

                            String resultString = decryprStr(result);
                            //空
                            if (resultString.isEmpty()) {
                                onHttpDnsCallback.onResult(object.toString());
                                return;
                            }

                            String[] resultList = resultString.split(";");

                            for (String resultHost : resultList) {
                                ipv4.put(resultHost);
                            }

                            object.put("ipv4", ipv4);

                            onHttpDnsCallback.onResult(object.toString());
                        }

                    } catch (Throwable e) {
                        AnalysisLog.i(TAG, "getHttpDNS  error");
                        e.printStackTrace();

                        // On a parse error the foreign path still tries the IPv6 lookup, so the
                        // caller can get IPv6 addresses with an empty ipv4 list.
                        if (AnalysisSDK.getInstance().isForeign) {
                            getHttpDNSV6(host, ipv6, object, onHttpDnsCallback);
                        } else {
                            onHttpDnsCallback.onResult(object.toString());
                        }


                    }
                }
            });
        } catch (JSONException e) {

            // Rebuilds a fresh empty result and sends it, so the caller still gets one answer when
            // building the first object fails; any error in this fallback is ignored.
            try {
                JSONObject object = new JSONObject();
                final JSONArray ipv4 = new JSONArray();
                final JSONArray ipv6 = new JSONArray();
                object.put("host", host);
                object.put("ipv4", ipv4);
                object.put("ipv6", ipv6);
                onHttpDnsCallback.onResult(object.toString());
            } catch (Throwable t) {

            }
            e.printStackTrace();
        }


    }


    /**
     * Runs the AAAA query against the IPv6 address of the same DNS-over-HTTPS service and
     * completes the shared result object; each of its paths ends by calling the callback with that
     * object.
     */
    private void getHttpDNSV6(String host, final JSONArray ipv6, final JSONObject resultObject, final OnHttpDnsCallback onHttpDnsCallback) {

        AnalysisLog.i(TAG, "getHttpDNSV6  host:" + host);
        try {
            String url = "https://[2001:4860:4860::8888]/resolve?name=" + host + "&type=AAAA";
            Map<String, String> header = new HashMap<>();
            header.put("Host", "dns.google");
            ReportHandler.getInstance().httpRequest(url, header, new OnHttpRequestCallback() {
                @Override
                public void onResult(String result) {

                    AnalysisLog.i(TAG, "getHttpDNSV6  onResult:" + result);
                    try {

                        JSONObject answerObject = new JSONObject(result);
                        JSONArray array = answerObject.optJSONArray("Answer");

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject itemObject = array.optJSONObject(i);
                            //域名服务器类型
                            int type = itemObject.optInt("type");
                            //IPV6
                            if (type == 28) {
                                String item = itemObject.optString("data");
                                AnalysisLog.i(TAG, "getHttpDNSv6  new host:" + item);
                                ipv6.put(item);
                            }
                        }

                        // resultObject already carries the ipv4 list from getHttpDNS, so this
                        // response holds both address families.
                        resultObject.put("ipv6", ipv6);

                        onHttpDnsCallback.onResult(resultObject.toString());

                    } catch (Exception e) {
                        AnalysisLog.i(TAG, "getHttpDNSV6  error");
                        onHttpDnsCallback.onResult(resultObject.toString());
                    }

                }
            });
        } catch (Throwable e) {
            // If the request cannot even be started, the caller still gets the object with
            // whatever IPv4 results were already collected.
            onHttpDnsCallback.onResult(resultObject.toString());
        }

    }

    //加密
    private String encryptStr(String str) {

        try {
            String key = "YOUR_KEY";

            // DES in ECB mode with PKCS5 padding; the same key and mode are used in decryprStr, so
            // the two must change together for replies to decrypt.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] cipherData = cipher.doFinal(str.getBytes("utf-8"));
            // The ciphertext is sent as lowercase hex so it can be placed in a URL query without
            // further encoding.
            return parseByte2HexStr(cipherData);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Any failure gives an empty string rather than null, so callers can build the URL and
        // test with isEmpty without a null check.
        return "";
    }

    //解密
    private String decryprStr(String str) {

        try {
            String key = "YOUR_KEY";

            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] cipherData = cipher.doFinal(parseHexStr2Byte(str));
            // Decodes the plaintext with the platform default charset, which is UTF-8 on Android,
            // matching the UTF-8 used in encryptStr.
            return new String(cipherData);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return "";
    }

    /**
     * 将十六进制字符串转成二进制字节。
     */
    public static byte[] parseHexStr2Byte(final String hexStr) {
        // Empty input returns null; an odd length drops the last character because the loop runs
        // length / 2 times, and a non-hex character throws NumberFormatException.
        if (hexStr.length() < 1)
            return null;
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2),
                    16);
            // Two hex digits make one byte: "ff" gives 15 * 16 + 15 = 255, which the cast stores
            // as -1; "0a" gives 10.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * 将二进制字节转成十六进制字符串。
     */
    public static String parseByte2HexStr(final byte[] buf) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255 before conversion, so -1
            // becomes "ff" rather than a sign-extended value.
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                // Single-digit values are left-padded so each byte is always two characters: 10
                // gives "a", padded to "0a", which parseHexStr2Byte depends on.
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public String getVersion() {
        // The same string appears in the init banner and as sdk_version in every custom report
        // line.
        return "3.0.3";
    }
}
