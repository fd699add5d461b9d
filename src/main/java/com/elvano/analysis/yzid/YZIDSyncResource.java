/*
 * Holds a snapshot of device, system and network attributes. build fills every field from
 * YZIDSharedPreferences, YZIDUtils, Tools and android.os.Build. toJsonString then writes the
 * fields into one flat JSON object with a fixed "tag" entry. isComplete checks the id and oaid for
 * a "-1" marker. Call build before toJsonString: JSONObject.put with a null value removes the key,
 * so a field still null is left out of the JSON.
 */
package com.elvano.analysis.yzid;

import android.content.Context;
import android.os.Build;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.Tools;

import org.json.JSONObject;

public class YZIDSyncResource {
    /**
     * These six fields start as empty strings, so they appear in the JSON even before build. The
     * fields below start as null.
     */
    private String elvano_id = "";
    private String imei = "";
    private String oaid = "";
    private String mac_address = "";  //Wifi MAC地址。
    private String android_id = ""; //android id, 格式：c3be41edaf52ec93
    private String serial_number = ""; //设备序列号
    private String abi; //cpu架构，【可选】格式：arm7 armv8 x86
    private String net_type; //联网方式，格式：2，3，4，5，wifi
    private String net_operator; //联网运营商名称。格式：移动，电信，联通，未知
    private String os; // Android 版本，格式：7.6.2
    private String package_name; // 包名
    private String model; //设备型号，格式：k960，k960-2
    private String factory; //设备生产商，格式：alps，dorado，huawei，iphone
    private String resolution; //屏幕分辨率，格式：1024x768
    private String total_mem_size; //内存大小，格式：1024
    private String available_mem_size;// 可用内存大小，格式：1024
    private String total_disk_size; //手机磁盘大小，格式：1024
    private String available_disk_size; //磁盘可用大小，格式：1024
    private String is_vpn;  //是否使用vpn，格式：1
    private String ip;  //ip地址，格式：127.0.0.1
    private String install_list; //安装包列表
    private String fingerprint; //finger print
    private String os_type;//(平台android和ios区分)


    public void build(Context context) {
        // When no id is stored this falls back to "0", which is non-empty and so still passes the
        // report check in YZIDDeviceInfoReportHelper.
        this.elvano_id = YZIDSharedPreferences.getString(context, "elvano_id", "0");
        // The IMEI is read only when the SDK is not in foreign mode. Otherwise imei keeps its
        // current value, which is "" on a fresh object.
        if (!AnalysisSDK.getInstance().isForeign) {
            this.imei = YZIDUtils.getPhoneImei(context);
        }
        // The foreign flag is passed through, so Tools decides how this id is obtained in each
        // mode.
        this.oaid = Tools.getYZADId(context, AnalysisSDK.getInstance().isForeign);
        this.mac_address = YZIDUtils.getMacAddress(context);
        this.android_id = YZIDUtils.getANDROID_ID(context);

        this.serial_number = Build.SERIAL;
        this.abi = YZIDUtils.getCpuAbi();
        this.net_type = YZIDUtils.getNetworkType(context);
        this.net_operator = YZIDUtils.getNetOperator(context);

        this.os = YZIDUtils.getAndroidVerion();
        this.package_name = YZIDUtils.getPackageName(context);
        this.model = Build.MODEL;
        this.factory = Build.MANUFACTURER;

        this.resolution = YZIDUtils.getResolution(context);
        this.total_mem_size = YZIDUtils.getTotalMemory(context);
        this.available_mem_size = YZIDUtils.getFreeMem(context);
        this.total_disk_size = YZIDUtils.getRomTotalSize(context);
        this.available_disk_size = YZIDUtils.getRomAvailableSize(context);

        // The boolean becomes the string "1" or "0", as in the field's format.
        this.is_vpn = YZIDUtils.isVpnUsed() ? "1" : "0";
        this.ip = YZIDUtils.getLocalIpAddress(context);
        this.fingerprint = Build.FINGERPRINT;
        // The install list is always sent as an empty string.
        this.install_list = "";
        this.os_type = "android";
    }

    public String getElvano_id() {
        return elvano_id;
    }

    /**
     * Writes every field under a key equal to its name and adds the constant tag last. Any
     * Throwable during the puts is printed and the object built so far is still returned, so the
     * result is always a JSON string and never an exception.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("elvano_id", this.elvano_id);
            jsonObject.put("imei", this.imei);
            jsonObject.put("oaid", this.oaid);
            jsonObject.put("mac_address", this.mac_address);
            jsonObject.put("android_id", this.android_id);
            jsonObject.put("serial_number", this.serial_number);
            jsonObject.put("abi", this.abi);
            jsonObject.put("net_type", this.net_type);
            jsonObject.put("net_operator", this.net_operator);
            jsonObject.put("os", this.os);
            jsonObject.put("package_name", this.package_name);
            jsonObject.put("model", this.model);
            jsonObject.put("factory", this.factory);
            jsonObject.put("resolution", this.resolution);
            jsonObject.put("total_mem_size", this.total_mem_size);
            jsonObject.put("available_mem_size", this.available_mem_size);
            jsonObject.put("total_disk_size", this.total_disk_size);
            jsonObject.put("available_disk_size", this.available_disk_size);
            jsonObject.put("is_vpn", this.is_vpn);
            jsonObject.put("ip", this.ip);
            jsonObject.put("install_list", this.install_list);
            jsonObject.put("fingerprint", this.fingerprint);
            jsonObject.put("os_type", this.os_type);
            jsonObject.put("tag", "collect_sdk_device_info");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * A "-1" value in either elvano_id or oaid marks the resource as incomplete. If build returned
     * null for oaid, this call would throw NullPointerException.
     */
    public boolean isComplete() {
        return !this.elvano_id.equals("-1") && !this.oaid.equals("-1");
    }


    interface OnYZIDBuildListener {
        void onComplete();
    }
}
