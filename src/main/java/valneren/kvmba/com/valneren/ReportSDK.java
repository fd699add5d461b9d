/*
 * Queues loading-step reports as URL-encoded form bodies and posts them to a log endpoint on a
 * background thread, adding device and app details to each. init must run first: it reads the
 * endpoint host from manifest meta-data, builds the fixed parameter string, gathers CPU and screen
 * data into a JSON template, registers a battery receiver and starts the worker. submitAsync
 * pushes a report onto the front of a shared list and wakes the worker, which takes from the back,
 * so reports go out oldest first. Failed posts go back to the back and are retried after a pause.
 * shutdown stops the loop, unregisters the receiver and waits for the thread.
 */
package valneren.kvmba.com.valneren;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * One eagerly created instance holds all state, and mStepList's monitor is the lock shared by
 * callers and the worker thread.
 */
public class ReportSDK {
    private static final String TAG = "Unity";
    private Activity mMainActivity = null;
    private Thread mThread = null;
    /**
     * Set only by the worker after a failed post, so its next pass waits up to 5 seconds before
     * retrying instead of looping straight back into the request.
     */
    private boolean sleepSubmitThread = false;
    /**
     * Read by the worker outside any lock, so volatile makes the write from shutdown() visible to
     * it.
     */
    private volatile boolean shutdown = false;
    private String mSubmitDomain = null;
    private String mSubmitURL = null;
    private String mBaseParam = null;
    /**
     * JSON text with one %s slot left for the battery temperature, filled in on every submit.
     */
    private String extra_6 = null;
    /**
     * Pending form bodies: newest at the front, oldest at the back, guarded by synchronizing on
     * the list itself.
     */
    private LinkedList<String> mStepList = new LinkedList<String>();
    private static ReportSDK mInstance = new ReportSDK();
    /**
     * Battery temperature as text, written by the receiver and read by submitAsync to fill the
     * extra_6 slot.
     */
    private String temperature = "";

    public static ReportSDK getInstance() {
        return mInstance;
    }

    public void init(Activity activity) {
        this.mMainActivity = activity;
        // Falls back to the given host when the manifest has no CLIENT_LOG_URL entry.
        mSubmitDomain = getAppMetaString(mMainActivity,"CLIENT_LOG_URL","report-server.example");
        String scheme = "https";
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            scheme = "http";
        }
        mSubmitURL = scheme + "://" + mSubmitDomain + "/clientlog";
        mBaseParam = "package_name=" + URLEncoder.encode(getPackageName(mMainActivity)) + "&device_name=" + URLEncoder.encode(Build.DEVICE) + "&os=" + URLEncoder.encode(Build.VERSION.RELEASE)
                + "&version=" + URLEncoder.encode(getFullAppVersion(mMainActivity)) + "&model=" + URLEncoder.encode(Build.MODEL) + "&factory=" + URLEncoder.encode(Build.MANUFACTURER);

        // Needs mMainActivity already set, because the screen size is read from its window
        // manager.
        collectDeviceInfo();
        // Registering with a real receiver returns the current sticky battery intent, which seeds
        // temperature. The receiver, the application's so that it holds no activity, keeps the
        // value updated until shutdown unregisters it.
        temperature = mMainActivity.getApplicationContext().registerReceiver(this.mBatInfoReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra("temperature", 0) + "";

        // Set before the thread starts, so a shutdown() right after init still ends the loop.
        shutdown = false;
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                onSubmitThread();
            }
        });
        mThread.start();
    }

    private void collectDeviceInfo() {
        // Each value is measured once here; only the %s slot changes per report, so CPU and screen
        // data stay as they were at init.
        extra_6 = "{\"cpu_name\":\"" + getCPUName() + "\",\"cpu_count\":\"" + getCPUCount() + "\",\"cpu_max_freq\":\"" + getCPUMaxFreq() + "\",\"battery_temperature\":\"%s\",\"screen_inch\":\"" + getScreenSizeOfDevice() +"\"}";
    }

    // important step ,you should call submitAsync when loading step.
    public void submitAsync(String loadingStep) {
        if (shutdown) {
            return;
        }
        StringBuilder param = new StringBuilder(mBaseParam);
        // loading_step is appended without encoding, so callers must pass form-safe text such as
        // the constants at the end. The timestamp is whole seconds since the epoch, cast to int.
        param.append("&createtime_local=").append(URLEncoder.encode(getTimeLocal()))
                .append("&timestamp=").append((int)(System.currentTimeMillis()/1000))
                .append("&time_zone=").append(URLEncoder.encode(getGmtTimeZone()))
                .append("&loading_step=").append(loadingStep)
                .append("&extra_6=").append(URLEncoder.encode(String.format(extra_6,temperature)));

        // addFirst here and removeLast in the worker give first-in, first-out order; notify wakes
        // a worker blocked in its timed wait.
        synchronized (mStepList) {
            mStepList.addFirst(param.toString());
            mStepList.notify();
        }
    }

    /**
     * Does nothing if init never ran or shutdown already finished, since both leave mThread null.
     */
    public void shutdown() {
        if (mThread == null)
            return;

        shutdown = true;
        mMainActivity.getApplicationContext().unregisterReceiver(mBatInfoReceiver);
        // Wakes the worker from its wait so it sees the flag at once rather than after up to 5
        // seconds.
        synchronized (mStepList) {
            mStepList.notify();
        }
        try {

            // Blocks the caller until the loop ends; a post already in progress can hold this for
            // up to the connect and read timeouts. Exceptions such as interruption are ignored.
            mThread.join();
        } catch (Exception e) {

        } finally {
            mThread = null;
        }
    }

    private void onSubmitThread() {
        while (!shutdown) {
            LinkedList<String> list = mStepList;
            if (list == null) {
                break;
            }
            String param = null;
            synchronized (mStepList) {
                // Waiting leaves param null, so the loop goes round again and takes an item on the
                // next pass; clearing the flag first makes a failure cause only one pause.
                if (sleepSubmitThread || mStepList.size() <= 0) {
                    try {
                        sleepSubmitThread = false;
                        mStepList.wait(5 * 1000);
                    } catch (Exception e) {
                        Log.d(TAG,e.toString());
                    }
                } else {
                    param = mStepList.removeLast();
                }
            }

            // A report taken just as shutdown is set is dropped rather than sent.
            if (param == null || shutdown) {
                continue;
            }
            OutputStream writer = null;
            HttpURLConnection conn = null;
            try {
                Log.d(TAG,param);
                byte[] paramBytes = param.getBytes("UTF-8");
                URL url = new URL(mSubmitURL);
                conn = (HttpURLConnection)url.openConnection();

                // These bounds cap each attempt at about 8 seconds to connect plus 10 seconds to
                // read.
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setInstanceFollowRedirects(true);
                conn.setUseCaches(false);
                conn.setDoOutput(true);

                conn.setRequestProperty("host",mSubmitDomain);
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(paramBytes.length));
                // getOutputStream is what actually sends the body; it needs setDoOutput(true) above.
                writer = conn.getOutputStream();
                writer.write(paramBytes);
                writer.flush();

                // getResponseCode waits for the reply; any status other than 200, including other
                // 2xx codes, goes down the retry path.
                int code = conn.getResponseCode();
                if (code == 200) {
                    Log.d(TAG,"submit code:" + conn.getResponseCode());
                } else {
                    Log.d(TAG,"submit failed code:" + conn.getResponseCode());
                    synchronized (mStepList) {
                        // retry
                        mStepList.addLast(param);
                    }
                    // The report sits at the back again, so after the pause it is the next one
                    // taken, and reports queued later wait behind it until it succeeds.
                    sleepSubmitThread = true;
                }

            } catch (Exception e) {
                // Network errors and a bad URL take the same requeue-and-pause path as an error
                // status.
                Log.d(TAG,"submit failed :" + e);
                synchronized (mStepList) {
                    // retry
                    mStepList.addLast(param);
                }
                sleepSubmitThread = true;
            } finally {
                // Each close runs in its own try, so a failure closing the stream does not skip
                // disconnect.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch(Exception e) {
                        Log.d(TAG,e.toString());
                    }
                }
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        Log.d(TAG,e.toString());
                    }
                }
            }
        }
    }

    private void showUIToast(final String msg) {
        // Runs the toast on the UI thread, so this may be called from the worker.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mMainActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public String getGLESVersion() {
        ActivityManager am = (ActivityManager) mMainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo cInfo = am.getDeviceConfigurationInfo();
        // getGlEsVersion gives the major.minor text, so the result reads like "OpenGL ES 3.2".
        return "OpenGL ES " + cInfo.getGlEsVersion();
    }
    private String getTimeLocal() {
        // Formats in the default time zone with no zone marker, which is why time_zone is sent
        // alongside.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    static public String getPackageName(Context pContext) {
        try {
            PackageInfo lPackageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(),0);
            return lPackageInfo.packageName;

        } catch (Exception e) {
            Log.d(TAG,e.toString());
        }
        return "";
    }

    public String getFullAppVersion(Context pContext) {

        String lVersion = "Unknown";

        try {
            PackageInfo lPackageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(),0);
            lVersion = lPackageInfo.versionName;
            lVersion += "." + lPackageInfo.versionCode;
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }

        return lVersion;
    }

    /**
     * Returns "0" if the lookup fails.
     */
    public static String getAppVersionCode(Context pContext) {
        int lVersionCode = 0;

        try {
            PackageInfo lPackageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(),0);
            lVersionCode = lPackageInfo.versionCode;
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }

        return "" + lVersionCode;
    }

    public String getAppVersionName(Context pContext) {
        String lVersionName = "";
        try {
            PackageInfo lPackageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(),0);
            lVersionName = lPackageInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }

        return lVersionName;
    }

    /**
     * Any meta-data type is turned into text with String.valueOf, so an integer 8080 becomes
     * "8080". The default is returned when there is no meta-data bundle, the key is absent or the
     * package is not found.
     */
    public static String getAppMetaString(Context context, String key, String defaultValue) {
        String value;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object rawValue = applicationInfo.metaData == null ? null : applicationInfo.metaData.get(key);
            value = rawValue == null ? null : String.valueOf(rawValue);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return defaultValue;
        }
        if (value == null)
            return defaultValue;
        return value;
    }
    
    private String getGmtTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Gives a zone ID such as "Europe/Paris", not a GMT offset.
        return tz.getID();
    }

    /**
     * Counts the cpuN entries CpuFilter accepts; stays 0 if listFiles returns null and the length
     * access throws.
     */
    private int getCPUCount() {
        int cpuCount = 0;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            cpuCount = files.length;
        } catch (Exception ex) {

        }
        return cpuCount;
    }

    /**
     * Takes the text after the first ": " on the first line containing "Hardware"; stays "Unknown"
     * if no line matches or the line has no ": ".
     */
    private String getCPUName() {
        String strCPU = "Unknown";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String strLine;
            while ((strLine = reader.readLine()) != null) {
                if (strLine.contains("Hardware")) {
                    strCPU = strLine.split(": ", 2)[1];
                    break;
                }
            }
        } catch (Exception ex) {

        }
        return strCPU;
    }

    /**
     * Reads cpu0's maximum frequency in kHz and divides by 1000: "1800000" gives "1800.0 MHz".
     * String.format uses the default locale, so the decimal point may be a comma. Any failure
     * gives "0 MHz".
     */
    private String getCPUMaxFreq() {
        String strMax = "0";
        FileReader inputFileReader = null;
        BufferedReader reader = null;
        try {
            inputFileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            reader = new BufferedReader(inputFileReader);
            strMax = reader.readLine();
            // A null line or non-numeric text throws here and ends in the outer catch.
            double value = Integer.parseInt(strMax);
            value /= 1000;
            try {
                reader.close();
                reader = null;
                inputFileReader.close();
                inputFileReader = null;
            } catch (Exception ex) {
                return "0 MHz";
            }
            return String.format("%.1f", value) + " MHz";
        } catch (Exception ex) {

        } finally {
            // Closes the readers when parsing failed before the closes above.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
            }
        }
        return "0 MHz";
    }

    /**
     * Diagonal in inches from pixels over dpi on each axis, rounded to one decimal. Example:
     * 1080×2340 at 400 dpi gives 2.7 and 5.85 inches, sqrt(41.5125) ≈ 6.443, times ten rounds to
     * 64, so "6.4". On API 17 and above the real size includes system bars.
     */
    private String getScreenSizeOfDevice() {
        Point point = new Point();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mMainActivity.getWindowManager().getDefaultDisplay().getRealSize(point);
            mMainActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            mMainActivity.getWindowManager().getDefaultDisplay().getSize(point);
            dm = mMainActivity.getResources().getDisplayMetrics();
        }
        int x = point.x;
        int y = point.y;
        double accurateScreenSize = Math.sqrt(Math.pow(x / dm.xdpi, 2) + Math.pow(y / dm.ydpi, 2));
        double screenInches = Math.round(accurateScreenSize * 10);
        screenInches /= 10;
        return String.format("%.1f", screenInches);
    }

    class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Matches exactly "cpu" plus one digit, so cpu10 and above, cpufreq and cpuidle are
            // not counted, capping the count at 10.
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }
            return false;
        }
    }

    public String getBatteryTemperature() {
        // A null receiver only returns the current sticky battery intent without registering
        // anything; the result is "0" if the extra is absent.
        Intent batteryInfoIntent = mMainActivity.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int temperature = batteryInfoIntent
                .getIntExtra("temperature", 0);
        return String.valueOf(temperature);
    }

    /**
     * Keeps temperature current after init; other actions are ignored.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                temperature =  intent.getIntExtra("temperature", 0) + "";
            }
        }
    };

    // very important step
    public static final String _00_REQUEST_PERMISSION = "00_REQUEST_PERMISSION";
    // main step
    public static final String _01_UNITY_INIT_OK = "01_UNITY_INIT_OK";
    /**
     * Step names for submitAsync; these and the ones above use only letters, digits and
     * underscores, so they stay valid unencoded in the form body.
     */
    public static final String _02_YZ_INIT_OK = "02_YZ_INIT_OK";
    public static final String _03_BUGLY_INIT_OK = "03_BUGLY_INIT_OK";

}
