/*
 * Forwards application and activity lifecycle events, event tracking and link requests to an ad
 * plugin created by class name at runtime. attachBaseContext has to run first: it reads the
 * "sdk_list" value from the config JSON and creates the plugin, and its boolean result reports
 * whether a plugin exists. Every later call does nothing while the plugin is null. The open flag
 * silences the lifecycle forwards from appOnCreate onward, but track and getRecommendLink ignore
 * it.
 */
package com.elvano.bcore.module.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;
import com.elvano.bcore.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AdvertHandler {

    /**
     * 持有者
     *
     *
     */
    private static class InstanceImpl {
        private static final AdvertHandler mInstance = new AdvertHandler();
    }

    /**
     * Raw "sdk_list" value handed to the plugin; it stays null when the JSON is empty, unparsable
     * or lacks the key, and the plugin still receives that null.
     */
    private String mAdInfo;
    /**
     * Set only by attachBaseContext; null when the plugin class cannot be created, so each forward
     * checks it.
     */
    private AdvertTemplate plugin;
    /**
     * Starts true; open(false) makes the lifecycle methods return after logging, without reaching
     * the plugin.
     */
    private boolean open = true;

    /**
     * 获取实例
     *
     * @return
     */
    public static final AdvertHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * attachBaseContext
     *
     * @param app
     * @param base
     * @param json
     * @return
     */
    public boolean attachBaseContext(Application app, Context base, String json) {
        // Parses the JSON before the plugin is created, so the plugin's attachBaseContext already
        // sees mAdInfo.
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonUtils.parseObject(json);
            if (jsonObject != null) {
                mAdInfo = jsonObject.getString("sdk_list");
            }
        }
        BCoreLog.v("advert info: " + mAdInfo);
        // ClassUtils.getInstance builds the plugin from its class name and the AdvertTemplate
        // type; a false result lets the caller disable the module.
        plugin = ClassUtils.getInstance("com.elvano.adsdk.PluginImplAds",
                AdvertTemplate.class);
        if (plugin != null) {
            plugin.attachBaseContext(app, base, mAdInfo);
            return true;
        }
        return false;
    }

    /**
     * appOnCreate
     *
     * @param context
     */
    public void appOnCreate(Context context) {
        if (!open) {// 已经关闭
            BCoreLog.d("appOnCreate: ad module is close, finish");
            return;
        }
        BCoreLog.d(
                "appOnCreate: ad module is open, start");
        if (plugin != null) {
            plugin.appOnCreate(context, mAdInfo);
        }
    }

    /**
     * init
     *
     * @param activity
     * @param onModuleListener
     */
    public void init(Activity activity, OnModuleListener onModuleListener) {
        if (!open) {// 已经关闭
            BCoreLog.d("init: ad module is close, finish");
            return;
        }
        BCoreLog.d(
                "init: ad module is open, start");
        if (plugin != null) {
            // Only the activity and the ad info reach the plugin.
            plugin.init(activity, mAdInfo);
        }
    }

    /**
     * onStart
     *
     */
    public void onStart() {
        if (!open) {// 已经关闭
            BCoreLog.d("onStart: ad module is close, finish");
            return;
        }
        BCoreLog.d(
                "onStart: ad module is open, start");
        if (plugin != null) {
            plugin.onStart();
        }
    }

    /**
     * onStop
     *
     */
    public void onStop() {
        if (!open) {// 已经关闭
            BCoreLog.d("onStop: ad module is close, finish");
            return;
        }
        BCoreLog.d(
                "onStop: ad module is open, start");
        if (plugin != null) {
            plugin.onStop();
        }
    }

    /**
     * onResume
     *
     */
    public void onResume() {
        if (!open) {// 已经关闭
            BCoreLog.d("onResume: ad module is close, finish");
            return;
        }
        BCoreLog.d(
                "onResume: ad module is open, start");
        if (plugin != null) {
            plugin.onResume();
        }
    }

    /**
     * onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!open) {// 已经关闭
            BCoreLog.d("onActivityResult: ad module is close, finish");
            return;
        }
        BCoreLog.d(
                "onActivityResult: ad module is open, start");
        if (plugin != null) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onPause
     *
     */
    public void onPause() {
        if (!open) {// 已经关闭
            BCoreLog.d("onPause: ad module is close, finish");
            return;
        }
        BCoreLog.d(
                "onPause: ad module is open, start");
        if (plugin != null) {
            plugin.onPause();
        }
    }

    /**
     * onNewIntent
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        if (!open) {// 已经关闭
            BCoreLog.d("onNewIntent: ad module is close, finish");
            return;
        }
        BCoreLog.d(
                "onNewIntent: ad module is open, start");
        if (plugin != null) {
            plugin.onNewIntent(intent);
        }
    }

    /**
     * Track.<br>
     * 示例:track(map); map中event_id为事件ID
     *
     * @param map 参数
     */
    public void track(Map<String, Object> map) {
        // Requires an "event_id" entry; without it, or with a null map, nothing is sent. Example:
        // {event_id: "pay", amount: 6} becomes track("pay", {event_id: "pay", amount: "6"}).
        if (map != null && map.get("event_id") != null) {
            String name = StringUtil.toString(map.get("event_id"));
            BCoreLog.d("action: event_id is "
                    + name + ", start");
            if (plugin != null) {
                // 把参数值转变成String
                Map<String, String> valuesNew = new HashMap<String, String>();
                // The event_id entry is copied too, so the plugin gets it both as the name and
                // inside the map.
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    valuesNew.put(entry.getKey(), StringUtil.toString(entry.getValue()));
                }
                plugin.track(name, valuesNew);
            }
        } else {
            BCoreLog.d("event: params is null, finish");
        }
    }

    /**
     * 开启关闭广告统计模块
     *
     * @param open
     */
    public void open(boolean open) {
        // Affects only the lifecycle forwards; it can be switched back on at any time.
        this.open = open;
    }

    /**
     * 获取推广地址
     *
     * @param params 必要数据
     */
    public void getRecommendLink(Map<String, Object> params) {
        // Passes the caller's map to the plugin as is, whatever the open flag says.
        if (plugin != null) {
            plugin.getRecommendLink(params);
        }
    }
}
