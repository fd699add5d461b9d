/*
 * Fans each ad-platform call out to a list of plugin objects that it loads at run time.
 * attachBaseContext, appOnCreate and init each clear that list and parse advInfo as a JSON array.
 * For each element they load the class named by its jar_name, get that class's singleton, forward
 * the call with the element's own JSON text, and keep the plugin. track, the four lifecycle
 * methods and getRecommendLink then forward to every kept plugin in list order. One of the three
 * entry calls must therefore run first, and whichever ran last decides which plugins receive later
 * calls.
 */
package com.elvano.adsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.elvano.adsdk.appsflyer.AppsflyerImplAd;
import com.elvano.adsdk.base.AdvertLogInfo;
import com.elvano.adsdk.facebook.FacebookImplAd;
import com.elvano.adsdk.firebase.FrieBaseImplAd;
import com.elvano.adsdk.util.AdLog;
import com.elvano.analysis.yzid.YZIDManager;
import com.elvano.bcore.module.ad.AdvertTemplate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 海外广告 SDK 接入的入口
 */

public class PluginImplAds extends AdvertTemplate {

    private static String TAG = PluginImplAds.class.getSimpleName();
    private static PluginImplAds sPluginImplAds = null;

    /**
     * Plugins kept by the latest entry call, in the order of their elements in the advInfo array;
     * every forwarding method walks this list.
     */
    private ArrayList<AdvertTemplate> eachAds = new ArrayList<>();

    private PluginImplAds() {
    }

    /**
     * Lazily creates one instance on first call; later calls return that same object, so every
     * caller shares one plugin list.
     */
    public static PluginImplAds getInstance() {
        if (sPluginImplAds == null) {
            sPluginImplAds = new PluginImplAds();
        }
        return sPluginImplAds;
    }

    @Override
    public void attachBaseContext(Application app, Context context, String advInfo) {
        AdLog.d(TAG, "attachBaseContext:");
        // Cleared before the empty check, so a repeated call replaces the list instead of adding
        // duplicates, and an empty or null advInfo leaves no plugins at all.
        eachAds.clear();
        //target jar name
        if (TextUtils.isEmpty(advInfo)) {
            return;
        }
        // The id fetch has its own try, so if it fails the method only logs and still goes on to
        // load plugins.
        try {
            YZIDManager.getInstance().getYZID(context);
        } catch (Exception e) {
            AdLog.d(TAG, "attachBaseContext 海外广告获取游族id失败");
        }
        try {
            //每个元素描述一个广告插件，按 jar_name 反射加载
            JSONArray jsonArr = new JSONArray(advInfo);
            for (int i = 0; i < jsonArr.length(); i++) {
                // getJSONObject throws if an element is not an object, and the outer catch then
                // ends the loop; plugins kept before that element stay in the list.
                JSONObject temp = jsonArr.getJSONObject(i);
                adAttachBaseContextByJarName(app, context, temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one plugin. It reads jar_name, passes it through replace, loads that class and calls
     * its public static no-argument getInstance (invoke ignores the receiver for a static method).
     * It then forwards attachBaseContext with this element's JSON. A missing key, unknown class,
     * missing method or wrong type is printed and skips only this element.
     */
    private void adAttachBaseContextByJarName(Application application, Context context, JSONObject temp) {
        if (temp == null) {
            return;
        }
        try {
            AdLog.d(TAG, "attachBaseContext: PluginImplAds add a new instance start");
            String jarName = (String) temp.get("jar_name");
            jarName = replace(jarName);
            AdLog.d(TAG, "attachBaseContext jarName:" + jarName);
            Class c = Class.forName(jarName);
            Method method = c.getMethod("getInstance");
            AdvertTemplate advert = (AdvertTemplate) method.invoke(c);
            AdLog.d(TAG, "attachBaseContext: PluginImplAds add a new instance end");
            if (advert != null) {
                // The plugin is added only after its own call returns normally, so a plugin that
                // throws here receives no later forwarded calls.
                advert.attachBaseContext(application, context, temp.toString());
                eachAds.add(advert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void appOnCreate(Context context, String advInfo) {
        AdLog.d(TAG, "appOnCreate:");
        // Same rule as in attachBaseContext: the list is rebuilt from scratch, so plugins kept by
        // an earlier entry call are dropped.
        eachAds.clear();
        //target jar name
        if (TextUtils.isEmpty(advInfo)) {
            return;
        }
        try {
            YZIDManager.getInstance().getYZID(context);
        } catch (Exception e) {
            AdLog.d(TAG, "appOnCreate 海外广告获取游族id失败");
        }
        try {
            //每个元素描述一个广告插件，按 jar_name 反射加载
            JSONArray jsonArr = new JSONArray(advInfo);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject temp = jsonArr.getJSONObject(i);
                adAppOnCreateByJarName(context, temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reflective load as adAttachBaseContextByJarName, but forwards appOnCreate to the
     * plugin.
     */
    private void adAppOnCreateByJarName(Context context, JSONObject temp) {
        if (temp == null) {
            return;
        }
        try {
            AdLog.d(TAG, "adAppOnCreate: PluginImplAds add a new appOnCreate start");
            String jarName = (String) temp.get("jar_name");
            jarName = replace(jarName);
            AdLog.d(TAG, "adAppOnCreate jarName:" + jarName);
            Class c = Class.forName(jarName);
            Method method = c.getMethod("getInstance");
            AdvertTemplate advert = (AdvertTemplate) method.invoke(c);
            AdLog.d(TAG, "adAppOnCreate: PluginImplAds add a new appOnCreate end");
            if (advert != null) {
                advert.appOnCreate(context, temp.toString());
                eachAds.add(advert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Activity activity, String advInfo) {
        // Unlike the two entry points above, init fetches no id. It sets up ad logging inside the
        // same try as the parsing, so if that setup throws, no plugin is loaded.
        eachAds.clear();
        if (TextUtils.isEmpty(advInfo)) {
            return;
        }
        try {
            //初始化广告日志
            AdvertLogInfo.initAdLog(activity);
            AdvertLogInfo.initLogSwitch(activity);
            AdLog.w("海外广告版本号", EventIdContant.SDK_VERSION);
            //每个元素描述一个广告插件，按 jar_name 反射加载
            JSONArray jsonArr = new JSONArray(advInfo);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject temp = jsonArr.getJSONObject(i);
                adInitByJarName(activity, temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reflective load as the two methods above, but it passes the Activity and forwards init.
     */
    private void adInitByJarName(Activity activity, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            AdLog.d(TAG, "adInit: PluginImplAds add a new instance start");
            String jarName = (String) jsonObject.get("jar_name");
            jarName = replace(jarName);
            AdLog.d(TAG, "adInit jarName:" + jarName);
            Class c = Class.forName(jarName);
            Method method = c.getMethod("getInstance");
            AdvertTemplate advert = (AdvertTemplate) method.invoke(c);
            AdLog.d(TAG, "adInit: PluginImplAds add a new instance end");
            if (advert != null) {
                advert.init(activity, jsonObject.toString());
                eachAds.add(advert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //将包名中的 adsdkover 还原为 adsdk
    private String replace(String str) {
        // Every occurrence is replaced, e.g. "com.elvano.adsdkover.x" becomes "com.elvano.adsdk.x".
        return str.replace("adsdkover", "adsdk");
    }

    /**
     * Chooses a plugin by the sdk_id string instead of by reflection. Three ids map to built-in
     * singletons. The other two listed ids and any unknown id leave advert null, so nothing is
     * initialised or kept.
     */
    private void adInitBySDKId(Activity activity, JSONObject temp) {
        AdLog.e(TAG, "adInitBySDKId: init");
        if (temp == null) {
            return;
        }
        try {
            String sdkId = (String) temp.get("sdk_id");
            AdLog.d(TAG, "adInit: PluginImplAds add a new instance start" + sdkId);
            AdvertTemplate advert = null;
            switch (sdkId) {
                case "0040005":
                    break;
                case "0040007":  //appsflyer
                    advert = AppsflyerImplAd.getInstance();
                    break;
                case "0040008":  //facebook
                    advert = FacebookImplAd.getInstance();
                    break;
                case "004009":
                    break;
                case "004011":  //firebase
                    advert = FrieBaseImplAd.getInstance();
                    break;
                default:
                    AdLog.e(TAG, "adInit: unknown sdkId:" + sdkId);
                    break;
            }
            AdLog.d(TAG, "adInit: PluginImplAds add a new instance end");
            if (advert != null) {
                advert.init(activity, temp.toString());
                eachAds.add(advert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void track(String eventId, Map<String, String> map) {
        AdLog.d(TAG, "adEvent->eventId:" + eventId);
        // Each plugin call has its own try, so one plugin throwing does not stop the event
        // reaching the rest. Before any entry call the list is empty and the event is only logged.
        for (AdvertTemplate tempAd : eachAds) {
            try {
                tempAd.track(eventId, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onStart, onStop, onResume and onPause all use the same pattern: each plugin is called in
     * list order with its own catch.
     */
    @Override
    public void onStart() {
        for (AdvertTemplate tempAd : eachAds) {
            try {
                tempAd.onStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        for (AdvertTemplate tempAd : eachAds) {
            try {
                tempAd.onStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        for (AdvertTemplate tempAd : eachAds) {
            try {
                tempAd.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        for (AdvertTemplate tempAd : eachAds) {
            try {
                tempAd.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getRecommendLink(Map<String, Object> params) {
        // Every plugin receives the same params object in list order.
        for (AdvertTemplate tempAd : eachAds) {
            try {
                tempAd.getRecommendLink(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
