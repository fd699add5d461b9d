package com.elvano.bcore.module.collect.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mellerel.openapi.MelleRel;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.collect.CollectConstants;
import com.elvano.bcore.module.collect.CollectModule;
import com.elvano.bcore.utils.DeviceUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers that read device, app and network values and assemble them into the report built
 * by deviceInfo. Most getters return an empty string rather than throwing, so a failed probe never
 * aborts the report.
 */
public class DeviceInfoUtil {
    /**
     * These fields cache values for the life of the process. A getter fills its field only while
     * the field is null or empty. Any non-empty result, including "missing permissions", then
     * sticks even if a permission is granted later.
     */
    private static String mAndroidId;
    private static String mSimNumber;
    private static String mImei;
    private static String mImsi;
    private static String mWifiMac;
    private static String mSmId;
    private static String mYzId;
    private static String mAbtMac;
    /**
     * Starts as "" rather than null, so getBattery always yields a string before any battery
     * broadcast has arrived.
     */
    private static String mBattery = "";
    private static String mPropSerialno;

    /**
     * These stay null until the delayed callback in getGlInfo runs. org.json drops a key put with
     * a null value, so the report omits the GPU fields until then.
     */
    private static String gl_vendor;
    private static String gl_renderer;
    private static String gl_version;
    private static String mFingerprintId;
    private static String mGoogleAdId;
    private static String mOaid;

    public static void setBattery(String battery) {
        // Empty updates are ignored, so the last non-empty battery text is kept.
        if (!TextUtils.isEmpty(battery)) {
            mBattery = battery;
        }
    }

    /**
     * 获取abt mac
     */
    public static String getAbtMac(Context context) {
        // An empty result is not cached, so on Android O and later this branch runs again on every
        // call.
        if (TextUtils.isEmpty(mAbtMac)) {
            // Below M the public adapter address is used. Between M and O the address is read
            // through the adapter's internal service object. From O on the field is always left
            // empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mAbtMac = getabtmac(context);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                mAbtMac = getBluetoothAddress(context);
            } else {
                mAbtMac = "";
            }
        }
        return mAbtMac;
    }

    /**
     * 获取AndroidID
     */
    public static String getAdid(Context context) {
        // A null from Settings leaves the cache empty, so the next call queries again.
        if (TextUtils.isEmpty(mAndroidId)) {
            BCoreLog.d("DeviceInfo 安卓id为空");
            mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return mAndroidId;
    }

    /**
     * 应用包名
     */
    public static String getPackageName(Context context) {
        String packageName = context.getPackageName();
        BCoreLog.d("DeviceInfo app包名==" + packageName);
        return packageName;
    }


    /**
     * 获取op id
     */
    public static String getOpid() {
        Map args = new HashMap();
        args.put("key", "opid");
        String opId = MelleRel.invokeString("elvano", "getValue", args);
        BCoreLog.d("DeviceInfo opId==" + opId);
        return opId;
    }


    /**
     * 获取APP版本
     */
    public static int getVersionCode(Context context) {//获取版本号

        try {
            // Returns 0 if the package lookup fails.
            int versionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
            BCoreLog.d("DeviceInfo APP版本==" + versionCode);
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取手机可用空间
     */
    public static String getAvailableSpace(Context context) {
        try {
            // Reports free bytes on the primary external storage path. A bad path makes StatFs
            // throw, and the result is "".
            long space = getAvailSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
            BCoreLog.d("DeviceInfo 可用空间==" + space);
            return String.valueOf(space);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 手机总的空间
     */
    public static String getTotalSpace(Context context) {
        // Below JELLY_BEAN_MR2 the long StatFs accessors do not exist, so "" is returned instead
        // of a size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long space = getSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
            BCoreLog.d("DeviceInfo 总空间==" + space);
            return String.valueOf(space);
        }
        return "";
    }

    public static String getAvailableMem(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return String.valueOf(memoryInfo.availMem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Reads only the first line of /proc/meminfo and takes its second whitespace-separated field
     * as kB. For example "MemTotal: 3867220 kB" becomes 3867220 * 1024 = 3960033280 bytes.
     */
    public static String getMem(Context context) {
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String[] fields = reader.readLine().split("\\s+");
            // Any read or parse failure, such as a null first line or a missing field, falls
            // through to "".
            int totalKb = Integer.valueOf(fields[1]);
            //读上来的是kB，换算成字节
            long totalSize = totalKb * 1024L;
            BCoreLog.d("DeviceInfo 总内存==" + totalSize);
            reader.close();
            return String.valueOf(totalSize);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }


    /**
     * 获取无线版本
     */
    public static String getBand() {
        String radioVersion = Build.getRadioVersion();
        BCoreLog.d("DeviceInfo 无线电固件的版本==" + radioVersion);
        return radioVersion;
    }

    /**
     * Holds whatever the receiver last passed to setBattery, or "" if nothing has arrived yet.
     */
    public static String getBattery() {
        BCoreLog.d("DeviceInfo 电池信息==" + mBattery);
        return mBattery;
    }

    public static void registerBattery(Context context, BatInfoReceiver batInfoReceiver) {
        if (context == null) {
            BCoreLog.d("DeviceInfo registerBattery context为空");
            return;
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as
        // soon as it registers.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batInfoReceiver, iFilter);
        BCoreLog.d("DeviceInfo registerBattery 已调用");
    }

    public static void unRegisterBattery(Context context, BatInfoReceiver batInfoReceiver) {
        if (context == null) {
            BCoreLog.d("DeviceInfo unRegisterBattery context为空");
            return;
        }
        // unregisterReceiver throws for a receiver that is not registered. Pair each call with an
        // earlier registerBattery on the same context.
        if (batInfoReceiver != null) {
            context.unregisterReceiver(batInfoReceiver);
        }
    }

    public static long getBoot() {
        // Milliseconds since boot, counting deep sleep.
        long time = SystemClock.elapsedRealtime();
        BCoreLog.d("DeviceInfo 手机启动时间==" + SystemClock.elapsedRealtime());
        return time;
    }

    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        BCoreLog.d("DeviceInfo 手机品牌==" + brand);
        return brand;
    }

    /**
     * 获取手机屏幕亮度
     */
    public static int getBrightness(Context context) {
        // Falls back to 255 when the setting is absent.
        int value = Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                255);
        BCoreLog.d("DeviceInfo 手机屏幕亮度==" + value);
        return value;
    }

    // 只记录日志，返回值始终为空
    public static String getBssid(Context context) {
        try {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo info = wifiManager.getConnectionInfo();
            String bssid = info.getMacAddress();
            BCoreLog.d("DeviceInfo wifi热点的MAC地址==" + bssid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCell(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The cell location needs either location permission. Without one, this literal
                // string is returned and nothing is cached.
                if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return "missing permissions";
                }
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = tm.getCellLocation();
            JSONObject cellJson = new JSONObject();
            // The cast follows the phone type. A null location, or one of the other class, throws;
            // the catch then yields "".
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                int cid = cdmaCellLocation.getBaseStationId();
                int lac = cdmaCellLocation.getNetworkId();
                cellJson.put("cid", cid);
                cellJson.put("lac", lac);
                cellJson.put("type", "cdma");
            } else {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                int cid = gsmCellLocation.getCid();
                int lac = gsmCellLocation.getLac();
                cellJson.put("cid", cid);
                cellJson.put("lac", lac);
                cellJson.put("type", "gsm");

            }
            BCoreLog.d("DeviceInfo 基站信息==" + cellJson.toString());
            return cellJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取手机CPU数量
     */
    public static int getCpuCount() {
        int tCount = Runtime.getRuntime().availableProcessors();
        BCoreLog.d("DeviceInfo 手机CPU核数量==" + tCount);
        return tCount;
    }

    public static String getCpuFreq() {
        String result = "";
        try {
            // The sysfs value is the maximum clock of cpu0, in kHz.
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[24];
            // Each read fills at most 24 bytes. trim later strips the newline and the NUL
            // characters left in the part of the buffer a short read did not fill.
            while (in.read(buffer) != -1) {
                result = result + new String(buffer);
            }
            in.close();
            process.destroy();
            BCoreLog.d("DeviceInfo cpu频率==" + result.trim());
            return result.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取手机CPU型号
     */
    public static String getCpuModel() {
        String firstLine;
        String[] cpuInfo;

        //只读的方式来读取cpuinfo文件
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {

            //只取第一行，冒号后面的部分
            firstLine = reader.readLine();
            // A limit of 2 keeps any later colons inside the value. For example "Processor\t:
            // AArch64 Processor rev 4" yields "AArch64 Processor rev 4". A line without ": " gives
            // a single element, and the result is "".
            cpuInfo = firstLine.split(":\\s+", 2);
            if (cpuInfo.length >= 2) {
                BCoreLog.d("DeviceInfo cpu型号==" + cpuInfo[1]);
                return cpuInfo[1];
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";

    }

    public static String getDebuggable(Context context) {
        boolean debuggable = false;
        if (context.getApplicationInfo() != null) {
            // Reflects the debuggable flag of this app's manifest, not a system property. Compare
            // getPropDebugable.
            debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }

        BCoreLog.d("DeviceInfo 调试状态==" + debuggable);
        return debuggable ? "1" : "0";
    }

    public static String getFiles(Context context) {
        String dir = context.getFilesDir().getAbsolutePath();
        BCoreLog.d("DeviceInfo files文件夹路径==" + dir);
        return dir;
    }


    public static String getInput(Context context) {
        return "";
    }

    public static String getIccid(Context context) {
        if (!TextUtils.isEmpty(mSimNumber)) {
            return mSimNumber;
        }
        try {
            // On M and later a missing READ_PHONE_STATE is reported as this literal string and
            // cached. Before M the permission is granted at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    mSimNumber = "missing permissions";
                    return "missing permissions";
                }
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null serial leaves the cache unset, so the next call queries again.
            mSimNumber = tm.getSimSerialNumber();
            BCoreLog.d("DeviceInfo sim卡唯一识别号码==" + mSimNumber);
            return mSimNumber;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSimNumber = "";
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        if (!TextUtils.isEmpty(mImei)) {
            return mImei;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    mImei = "missing permissions";
                    return "missing permissions";
                }
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service is cached as "". Because the cache is empty, later calls
            // retry.
            if (tm == null) {
                mImei = "";
                return "";
            }
            mImei = tm.getDeviceId();
            BCoreLog.d("DeviceInfo IMEI==" + mImei);
            return mImei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mImei = "";
        return "";
    }


    public static String getImsi(Context context) {
        if (!TextUtils.isEmpty(mImsi)) {
            return mImsi;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    mImsi = "missing permissions";
                    return "missing permissions";
                }
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null subscriber ID leaves the cache unset, so the next call queries again.
            mImsi = tm.getSubscriberId();
            BCoreLog.d("DeviceInfo IMSI==" + mImsi);
            return mImsi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mImsi = "";
        return "";
    }

    public static String getMac(Context context) {//获取本机wifi网卡mac地址
        if (TextUtils.isEmpty(mWifiMac)) {
            BCoreLog.d("DeviceInfo 本机wifi网卡mac地址为空，重新获取");
            // Delegates to MacUtil and caches any non-empty result.
            mWifiMac = MacUtil.getMac(context);
        }
        return mWifiMac;
    }

    /**
     * Returns "1" or "0". Up to LOLLIPOP_MR1 it reads the global mock-location setting. Later
     * versions have no such setting, so it probes by adding a GPS test provider.
     */
    public static String mockLoc(Context context) {
        boolean isOpen = true;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            int mockInt = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0);
            isOpen = mockInt != 0;
        } else {

            try {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                // When a real GPS provider exists, the test provider copies its capabilities.
                // Otherwise fixed GPS-like values are used.
                LocationProvider provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);

                if (provider != null) {
                    locationManager.addTestProvider(provider.getName(), provider.requiresNetwork(),
                            provider.requiresSatellite(), provider.requiresCell(), provider.hasMonetaryCost(),
                            provider.supportsAltitude(), provider.supportsSpeed(), provider.supportsBearing(),
                            provider.getPowerRequirement(), provider.getAccuracy());
                } else {
                    locationManager.addTestProvider(LocationManager.GPS_PROVIDER, true, true, false, false, true, true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
                }
                // Enable, set status, disable, then remove, so no test provider remains after the
                // probe.
                locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
                locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
                locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, false);
                locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                isOpen = false;
            }
        }
        return isOpen ? "1" : "0";
    }

    public static String getModel() {//获取手机型号
        String model = Build.MODEL;
        BCoreLog.d("DeviceInfo 手机型号==" + model);
        return model;
    }

    public static String getName(Context context) {//获取app名称
        PackageManager pm = context.getPackageManager();
        String appName = "";
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            if (info != null) {
                // The label is cast to String. A label of another CharSequence type throws, and
                // the catch returns "".
                appName = (String) pm.getApplicationLabel(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    @SuppressLint("MissingPermission")
    public static String getNetwork(Context context) {//当前网络连接类型
        try {
            String typeName;
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // "NETWORK UNAVAILABLE" covers no service, no active or connected network, and
            // connected types other than Wi-Fi and mobile. "" means the lookup threw.
            if (connectivity == null) {
                return "NETWORK UNAVAILABLE";
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NETWORK UNAVAILABLE";
            }
            if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                return info.getTypeName();
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subTypeId = info.getSubtype();
                switch (subTypeId) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    default:
                        // Subtypes not listed above are classified by name. Those not recognised
                        // are reported as "WAP".
                        typeName = info.getSubtypeName();
                        if ("TD-SCDMA".equalsIgnoreCase(typeName)
                                || "WCDMA".equalsIgnoreCase(typeName)
                                || "CDMA2000".equalsIgnoreCase(typeName)) {
                            return "3G";
                        } else {
                            return "WAP";
                        }
                }
            }
            return "NETWORK UNAVAILABLE";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = tm.getSimOperator();
            BCoreLog.d("DeviceInfo 运营商编码==" + simOperator);
            return simOperator;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getOsver() {
        String releaseVersion = Build.VERSION.RELEASE;
        BCoreLog.d("DeviceInfo 操作系统版本==" + releaseVersion);
        return releaseVersion;
    }

    public static String getOs() {
        return "Android";
    }

    /**
     * 获取权限
     */
    public static String getPermission(Context context) {
        // Builds five flag characters in a fixed order: write storage, phone state, camera, record
        // audio, fine location. "1" means granted. For example "10101" means storage, camera and
        // fine location are granted. Before M every flag is "1" because permissions are granted at
        // install.
        StringBuilder permissionBuilder = new StringBuilder();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionBuilder.append("0");
                } else {
                    permissionBuilder.append("1");
                }
            } else {
                permissionBuilder.append("1");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    permissionBuilder.append("0");
                } else {
                    permissionBuilder.append("1");
                }
            } else {
                permissionBuilder.append("1");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionBuilder.append("0");
                } else {
                    permissionBuilder.append("1");
                }
            } else {
                permissionBuilder.append("1");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    permissionBuilder.append("0");
                } else {
                    permissionBuilder.append("1");
                }
            } else {
                permissionBuilder.append("1");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionBuilder.append("0");
                } else {
                    permissionBuilder.append("1");
                }
            } else {
                permissionBuilder.append("1");
            }

            BCoreLog.d("DeviceInfo permission==" + permissionBuilder.toString());
            return permissionBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BCoreLog.d("DeviceInfo 获取权限崩溃==");
        return "";
    }

    public static int getPid(Context context) {
        return 0;
    }

    public static String getPName(Context context) {
        return "";
    }

    public static String getProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // Uses only the JVM proxy properties and returns "host:port", or "" when no host is set.
        if (!TextUtils.isEmpty(proxyHost)) {
            BCoreLog.d("DeviceInfo 代理信息==" + proxyHost + ":" + proxyPort);
            return proxyHost + ":" + proxyPort;
        }
        return "";
    }

    public static int getScreenWidth(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        BCoreLog.d("DeviceInfo 屏幕宽==" + width);
        return width;
    }


    public static int getScreenHeight(Context context) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        BCoreLog.d("DeviceInfo 屏幕高==" + height);
        return height;
    }

    public static int getScreenDpi(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        BCoreLog.d("DeviceInfo 屏幕Dpi==" + densityDpi);
        return densityDpi;
    }

    private static String getPhysicalWidth(Activity activity) {
        float xdpi = activity.getResources().getDisplayMetrics().xdpi;
        // Pixels divided by pixels per inch gives inches. For example 1080 px at 400 xdpi gives
        // 2.7.
        float width = 1.0f * activity.getResources().getDisplayMetrics().widthPixels / xdpi;
        BCoreLog.d("DeviceInfo physical_width==" + width);
        return String.valueOf(width);
    }

    private static String getPhysicalHeight(Activity activity) {
        float ydpi = activity.getResources().getDisplayMetrics().ydpi;
        float h = 1.0f * activity.getResources().getDisplayMetrics().heightPixels / ydpi;
        BCoreLog.d("DeviceInfo physical_height==" + h);
        return String.valueOf(h);
    }

    public static String getSdkVersion(Context context) {
        BCoreLog.d("DeviceInfo sdk版本==" + CollectConstants.MODULE_VERSION);
        return CollectConstants.MODULE_VERSION;
    }

    public static String getSmid(Context context) {
        if (TextUtils.isEmpty(mSmId)) {
            BCoreLog.d("DeviceInfo mSmId 为空");
            // Loaded once it is non-empty, then served from the cache.
            mSmId = SPTools.getString(context, "elvano_device_id_sp_name", "shumei_id");
        }
        return mSmId;
    }

    public static String getYzid(Context context) {
        if (TextUtils.isEmpty(mYzId)) {
            BCoreLog.d("DeviceInfo mYzId 为空");
            mYzId = SPTools.getString(context, "yzid_sp_name", "elvano_id");
        }
        return mYzId;
    }

    public static String getSensorList(Context context) {
        return "";
    }

    public static String getFingerprintId(Context context) {
        if (TextUtils.isEmpty(mFingerprintId)) {
            BCoreLog.d("DeviceInfo mFingerprintId 为空");
            mFingerprintId = SPTools.getString(context, "fingerprint_id");
        }
        return mFingerprintId;
    }

    public static String getGoogleADId(Context context) {
        if (TextUtils.isEmpty(mGoogleAdId)) {
            BCoreLog.d("DeviceInfo mGoogleAdId 为空");
            mGoogleAdId = SPTools.getString(context, "analysis_sp_name", "google_ad_id");
        }

        return mGoogleAdId;
    }

    public static String getOaid(Context context) {
        if (TextUtils.isEmpty(mOaid)) {
            BCoreLog.d("DeviceInfo mOaid 为空");
            mOaid = SPTools.getString(context, "analysis_sp_name", "oaid");
        }

        return mOaid;
    }

    // 只记录日志，返回值始终为空
    public static String getSsid(Context context) {
        try {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo info = wifiManager.getConnectionInfo();
            String ssid = info.getSSID();
            BCoreLog.d("DeviceInfo wifi名称==" + ssid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    private static String isSimulator(Activity activity) {
        return "0";
    }

    private static String getSimulatorInfo(Activity activity) {
        return "";
    }


    //计算时间使用的时间  收集信息使用的时间
    public static String getCostTime(long startTime) {
        long endTime = System.currentTimeMillis();
        // Elapsed seconds with a fractional part. For example 1234 ms gives "1.234".
        double cost = (endTime - startTime) / 1000.0;
        return String.valueOf(cost);
    }

    public static String getVirtual(Context context) {
        boolean vPkg = checkPkg(context);
        BCoreLog.d("DeviceInfo 多开检测==" + vPkg);
        return vPkg ? "1" : "0";
    }

    public static boolean checkPkg(Context context) {
        return false;
    }

    // 只记录日志，返回值始终为空
    public static String getWifiIp(Context context) {
        try {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo info = wifiManager.getConnectionInfo();
            String ip = intToIp(info.getIpAddress());
            BCoreLog.d("DeviceInfo wifi热点的IP地址==" + ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    public static String getPropDebugable(Context context) {
        String value = SystemPropertiesProxy.get(context, "ro.debuggable");
        BCoreLog.d("DeviceInfo ro.Debug==" + value);
        return value;
    }

    public static String getPropSerialno(Context context) {
        // Only this prop value is cached. The other prop getters read the property on every call.
        if (TextUtils.isEmpty(mPropSerialno)) {
            mPropSerialno = SystemPropertiesProxy.get(context, "ro.serialno");
            BCoreLog.d("DeviceInfo serialno==" + mPropSerialno);
        }
        return mPropSerialno;
    }

    public static String getPropBootSerialno(Context context) {
        String value = SystemPropertiesProxy.get(context, "ro.boot.serialno");
        BCoreLog.d("DeviceInfo boot.serialno==" + value);
        return value;
    }

    public static String getPropNetworkType(Context context) {
        String value = SystemPropertiesProxy.get(context, "gsm.network.type");
        BCoreLog.d("DeviceInfo network.type==" + value);
        return value;
    }

    public static String getPropSimState(Context context) {
        String value = SystemPropertiesProxy.get(context, "gsm.sim.state");
        BCoreLog.d("DeviceInfo sim.state==" + value);
        return value;
    }

    public static String getPropSysCountry(Context context) {
        String value = SystemPropertiesProxy.get(context, "persist.sys.country");
        BCoreLog.d("DeviceInfo sys.country==" + value);
        return value;
    }

    public static String getPropSysLanguage(Context context) {
        String value = SystemPropertiesProxy.get(context, "persist.sys.language");
        BCoreLog.d("DeviceInfo sys.language==" + value);
        return value;
    }

    public static String getPropUsbState(Context context) {
        String value = SystemPropertiesProxy.get(context, "sys.usb.state");
        BCoreLog.d("DeviceInfo usb.state==" + value);
        return value;
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public static String getCountry() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    public static String getAppInstallTime(Context context) {
        try {
            // firstInstallTime is in epoch milliseconds. It is split into seconds and a
            // three-digit fraction: 1700000000005 gives "1700000000.005". %03d keeps the leading
            // zeros.
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long sec = installTime / 1000;
            long mSec = installTime % 1000;
            String res = sec + "." + String.format(Locale.US, "%03d", mSec);
            BCoreLog.d("DeviceInfo firstInstallTime==" + res);
            return res;
        } catch (PackageManager.NameNotFoundException ne) {
            ne.printStackTrace();
        }
        return "";
    }

    public static String isInVPN() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Interfaces that are down or have no addresses are skipped, so an idle tunnel
                // does not count.
                if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                    continue;
                }
                //vpn网卡一般为 tun0、tun1 或 ppp0
                if ("tun0".equals(intf.getName()) || "tun1".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                    BCoreLog.d("DeviceInfo isInVPN==");
                    return "1";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Builds the event envelope with the collected fields nested as a JSON string under
     * "device_info", not as an object. Returns null if any step throws, so callers must handle
     * null.
     */
    public static JSONObject deviceInfo(final Activity mActivity, final long time, String opId, String gameId) {
        JSONObject mJson = new JSONObject();
        try {
            mJson.put("event_id", "report_device_info");
            mJson.put("event_name", "");
            mJson.put("description", "ReportDeviceInfo");
            mJson.put("msg_id", "");
            mJson.put("token", "");
            mJson.put("user_id", "");
            mJson.put("server_id", "");
            mJson.put("role_id", "");
            mJson.put("op_id", opId);
            mJson.put("game_id", gameId);
            // The same values appear both in the envelope and inside device_info. The repeated
            // calls hit the cache after the first.
            mJson.put("client_id", getYzid(mActivity));
            mJson.put("old_fingerprint_id", getFingerprintId(mActivity));
            JSONObject mDeviceInfo = new JSONObject();
            mDeviceInfo.put("op_id", opId);
            mDeviceInfo.put("game_id", gameId);
            mDeviceInfo.put("client_id", getYzid(mActivity));
            mDeviceInfo.put("old_fingerprint_id", getFingerprintId(mActivity));
            // This takes the activity held by CollectModule, not the mActivity passed in.
            mDeviceInfo.put("device_id", DeviceUtil.getDeviceId(CollectModule.getInstance().getActivity()));
            mDeviceInfo.put("abt_mac", getAbtMac(mActivity));
            mDeviceInfo.put("android_id", getAdid(mActivity));
            mDeviceInfo.put("app_name", getName(mActivity));
            mDeviceInfo.put("app_ver", String.valueOf(getVersionCode(mActivity)));
            mDeviceInfo.put("wifi_aps", getAps(mActivity));
            mDeviceInfo.put("xposed", getAxposed(mActivity));
            mDeviceInfo.put("total_disk_size", getTotalSpace(mActivity));
            mDeviceInfo.put("used_disk_size", getAvailableSpace(mActivity));
            mDeviceInfo.put("physical_memory_size", getMem(mActivity));
            mDeviceInfo.put("available_memory_size", getAvailableMem(mActivity));
            mDeviceInfo.put("radio_version", getBand());
            mDeviceInfo.put("brand", getBrand());
            mDeviceInfo.put("boot_time", String.valueOf(getBoot()));
            mDeviceInfo.put("bright_ness", String.valueOf(getBrightness(mActivity)));
            mDeviceInfo.put("bssid", getBssid(mActivity));
            mDeviceInfo.put("cell_info", getCell(mActivity));
            mDeviceInfo.put("cpu_count", String.valueOf(getCpuCount()));
            mDeviceInfo.put("cpu_freq", getCpuFreq());
            mDeviceInfo.put("cpu_type", getCpuModel());
            mDeviceInfo.put("debugger_running", getDebuggable(mActivity));
            mDeviceInfo.put("files_path", getFiles(mActivity));
            mDeviceInfo.put("sim_number", getIccid(mActivity));
            mDeviceInfo.put("imei", getImei(mActivity));
            mDeviceInfo.put("imsi", getImsi(mActivity));
            mDeviceInfo.put("input_list", getInput(mActivity));
            mDeviceInfo.put("wifi_mac", getMac(mActivity));
            mDeviceInfo.put("mock_position", mockLoc(mActivity));
            mDeviceInfo.put("machine", getModel());
            mDeviceInfo.put("app_packet_name", getPackageName(mActivity));
            mDeviceInfo.put("network_type", getNetwork(mActivity));
            mDeviceInfo.put("operator", getOperator(mActivity));
            mDeviceInfo.put("system_version", getOsver());
            mDeviceInfo.put("os", getOs());
            mDeviceInfo.put("permission", getPermission(mActivity));
            mDeviceInfo.put("process_id", String.valueOf(getPid(mActivity)));
            mDeviceInfo.put("process_name", getPName(mActivity));
            mDeviceInfo.put("proxy_info", getProxy());
            mDeviceInfo.put("width", String.valueOf(getScreenWidth(mActivity)));
            mDeviceInfo.put("height", String.valueOf(getScreenHeight(mActivity)));
            mDeviceInfo.put("scale", String.valueOf(getScreenDpi(mActivity)));
            mDeviceInfo.put("sdk_version", getSdkVersion(mActivity));
            // Same seconds.milliseconds format as app_install_time. For example time 1700000000123
            // gives "1700000000.123".
            mDeviceInfo.put("collect_start_time", time / 1000 + "." + String.format(Locale.US, "%03d", time % 1000));
            mDeviceInfo.put("sensor_info", getSensorList(mActivity));
            mDeviceInfo.put("shumei_id", getSmid(mActivity));
            mDeviceInfo.put("elvano_id", getYzid(mActivity));
            mDeviceInfo.put("ssid", getSsid(mActivity));
            mDeviceInfo.put("virtual_check", getVirtual(mActivity));
            mDeviceInfo.put("wifi_ip", getWifiIp(mActivity));

            mDeviceInfo.put("prop_debug", getPropDebugable(mActivity));
            mDeviceInfo.put("prop_serialno", getPropSerialno(mActivity));
            mDeviceInfo.put("prop_boot_serialno", getPropBootSerialno(mActivity));
            mDeviceInfo.put("prop_network_type", getPropNetworkType(mActivity));
            mDeviceInfo.put("prop_sim_state", getPropSimState(mActivity));
            mDeviceInfo.put("prop_usb_state", getPropUsbState(mActivity));
            mDeviceInfo.put("country", getCountry());
            mDeviceInfo.put("language", getLanguage());
            mDeviceInfo.put("app_install_time", getAppInstallTime(mActivity));
            mDeviceInfo.put("vpn", isInVPN());
            // These are null unless getGlInfo has run and its delayed callback has fired, in which
            // case the keys are absent.
            mDeviceInfo.put("gpu_name", gl_vendor);
            mDeviceInfo.put("gpu_type", gl_renderer);
            mDeviceInfo.put("opengl_version", gl_version);
            mDeviceInfo.put("physical_width", getPhysicalWidth(mActivity));
            mDeviceInfo.put("physical_height", getPhysicalHeight(mActivity));
            mDeviceInfo.put("is_simulator", isSimulator(mActivity));
            mDeviceInfo.put("simulator_info", getSimulatorInfo(mActivity));
            mDeviceInfo.put("astc_support", "");
            mDeviceInfo.put("google_ad_id", getGoogleADId(mActivity));
            mDeviceInfo.put("oaid", getOaid(mActivity));
            mDeviceInfo.put("battery_info", getBattery());
            // Computed last, so it covers the time taken by every probe above.
            mDeviceInfo.put("cost_time", getCostTime(time));
            // The nested object is stored as its string form.
            mJson.put("device_info", mDeviceInfo.toString());
            return mJson;
        } catch (Exception e) {
            e.printStackTrace();
            BCoreLog.d("DeviceInfo  collectInfo==采集信息出错");
        }
        return null;
    }

    public static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Returns 0 on failure, or below JELLY_BEAN_MR2 where the long accessors are missing.
     */
    public static long getSpace(String fileDir) {
        long total = 0;
        try {
            final StatFs stat = new StatFs(fileDir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Block size times block count gives total bytes.
                total = stat.getBlockSizeLong() * stat.getBlockCountLong();
            }
        } catch (Exception ae) {
            ae.printStackTrace();
        }
        return total;
    }

    /**
     * Unlike getSpace, a StatFs failure here throws to the caller, which in getAvailableSpace maps
     * it to "".
     */
    public static long getAvailSpace(String fileDir) {
        BCoreLog.d("DeviceInfo path==" + fileDir);
        final StatFs stat = new StatFs(fileDir);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } else {
            return 0;
        }
    }


    public static String getabtmac(Context context) {
        try {
            // A device without Bluetooth has no default adapter, and the result is "".
            final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            if (bt != null) {
                String btMac = bt.getAddress();
                BCoreLog.d("DeviceInfo 蓝牙地址==" + btMac);
                return btMac;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getBluetoothAddress(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A missing BLUETOOTH permission is returned as this literal string, which
                // getAbtMac then caches.
                if (context.checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    return "missing permissions";
                }
            }
            // Any failure in this lookup, including no adapter or no such field or method, ends in
            // the catch and returns "".
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
            mServiceField.setAccessible(true);
            Object btManagerService = mServiceField.get(bluetoothAdapter);
            if (btManagerService == null) {
                return "";
            }
            Method addressMethod = btManagerService.getClass().getMethod("getAddress");
            Object address = addressMethod.invoke(btManagerService);
            // Only a String result is accepted. Anything else returns "".
            if (address != null && address instanceof String) {
                BCoreLog.d("DeviceInfo 蓝牙地址==" + address);
                return (String) address;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    // 挂一个 1x1 的 GLSurfaceView 读取 GPU 信息，500ms 后取值并隐藏
    public static void getGlInfo(final Activity activity) {
        try {
            final MRenderer renderer = new MRenderer();
            // The view is created on the calling thread, while adding it to the layout is posted
            // to the UI thread.
            final GLSurfaceView glSurfaceView = new GLSurfaceView(activity);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.addContentView(glSurfaceView, new ViewGroup.LayoutParams(1, 1));
                }
            });
            // These must be set before setRenderer. GLSurfaceView rejects configuration changes
            // once a renderer is set.
            glSurfaceView.setEGLContextClientVersion(1);
            // Asks for 8-bit RGBA with no depth or stencil buffer, the smallest useful config for
            // reading GL strings.
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            glSurfaceView.setRenderer(renderer);

            // After 500 ms the renderer's strings are copied whether or not a frame has drawn, so
            // the fields may still be null.
            glSurfaceView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    gl_vendor = renderer.gl_vendor;
                    gl_renderer = renderer.gl_renderer;
                    gl_version = renderer.gl_version;
                    BCoreLog.d("DeviceInfo getGlInfo gl_vendor==" + gl_vendor);
                    BCoreLog.d("DeviceInfo getGlInfo gl_renderer==" + gl_renderer);
                    BCoreLog.d("DeviceInfo getGlInfo gl_version==" + gl_version);
                    removeView(activity, glSurfaceView);

                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void removeView(Activity activity, final GLSurfaceView glSurfaceView) {
        try {
            if (activity == null || glSurfaceView == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The view is only hidden and stays in the content view. Calling getGlInfo
                    // again adds another one.
                    glSurfaceView.setVisibility(View.GONE);
                    BCoreLog.d("DeviceInfo remove mGLSurfaceView");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getAxposed(Context context) {
        return "0";
    }

    public static String getAps(Context context) {
        return "";
    }

}
