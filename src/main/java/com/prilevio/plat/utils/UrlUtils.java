/*
 * Groups URL helpers. They turn web addresses inside text into clickable links that open
 * PlatWebViewActivity, add a trailing slash to a base URL, read base URLs from string resources,
 * list parameter key names, and read the stored platform type. Platform_File_Name and
 * Platform_Type_Key name the preferences file and the key that getPlatformType reads.
 */
package com.prilevio.plat.utils;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.core.base.utils.SPUtil;
import com.core.base.utils.SStringUtil;
import com.prilevio.plat.entrance.PlatformType;
import com.prilevio.plat.entrance.impl.OnCompleteListener;
import com.prilevio.plat.support.PlatWebViewActivity;
import com.prilevio.sdk.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {


    public static final String Platform_Type_Key = "Platform_Type_Key";
    public static final String Platform_File_Name = "Platform_File.xml";

    private static HashMap<String, String> maps;
    public final static String URL_REGEX = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
    public static final String LOGIN_PRE_KEY = "efunLoginPreferredUrl";
    public static final String LOGIN_SPA_KEY = "efunLoginSpareUrl";
    public static final String PAY_PRE_KEY = "efunPayPreferredUrl";
    public static final String PAY_SPA_KEY = "efunPaySpareUrl";
    public static final String GAME_PRE_KEY = "efunGamePreferredUrl";
    public static final String GAME_SPA_KEY = "efunGameSpareUrl";
    public static final String FB_PRE_KEY = "efunFbPreferredUrl";
    public static final String FB_SPA_KEY = "efunFbSpareUrl";
    public static final String ADS_PRE_KEY = "efunAdsPreferredUrl";
    public static final String ADS_SPA_KEY = "efunAdsSpareUrl";
    public static final String ACTIVITY_PRE_KEY = "efunActivityPreferredUrl";
    public static final String ACTIVITY_SPA_KEY = "efunActivitySpareUrl";
    public static final String PLATFORM_PRE_KEY = "efunPlatformPreferredUrl";
    public static final String PLATFORM_PRE_WEB_KEY = "efunPlatformWebPreferredUrl";
    private static String[] urlKeys;
    private static String[] defaultValues;
    private static String[] defaultValuess;

    public static SpannableString getUrlSpannableString(final Activity activity, String content) {
        SpannableString spannableString = new SpannableString(content);
        Pattern pattern = Pattern.compile(URL_REGEX);
        Matcher matcher = pattern.matcher(content);
        // Each match gets its own span covering exactly its characters; EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge out of the link.
        while (matcher.find()) {
            String url = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            URLSpan urlSpan = new URLSpan(url) {
                @Override
                public void onClick(View widget) {
                    // Overrides URLSpan's default browser launch so that the link opens inside
                    // PlatWebViewActivity. The TextView needs a movement method such as
                    // LinkMovementMethod for this click to arrive.
                    PlatWebViewActivity.startPlatWebViewActivity(activity, "", getURL());
                }
            };
            spannableString.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static void initUrl(Context context, String gameCode, String token, String mediaSrc, String channelID, HashMap<String, String> urls, OnCompleteListener listener) {
        // An empty or null gameCode ends the call at once, after the listener, if there is one, is
        // told through obeyed().
        if (TextUtils.isEmpty(gameCode)) {
            if (listener != null) listener.obeyed();
            return;
        }
    }

    /**
     * 校验url
     */
    public static String checkUrl(Context context, String key, String value) {
        //校验url
        if (TextUtils.isEmpty(key)) {
            // An empty or null key is rejected with a NullPointerException before any lookup.
            throw new NullPointerException("UrlUtils:checkUrl 的 key 是null");
        }
        // An empty value falls back to the entry in maps for that key, which may itself be null;
        // when maps is null, the empty value is returned as given.
        if (TextUtils.isEmpty(value)) {
            if (maps != null) {
                return maps.get(key);
            }
        }
        return value;
    }

    /**
     * 获取keys
     */
    public static String[] getUserKeys() {
        // Each key getter builds a new array on every call, so a caller may change its copy
        // without affecting later calls.
        return new String[]{"uid", "gameCode", "sign", "timestamp", "roleId", "language",
                "serverCode", "loginType"};
    }

    /**
     * 支付相关的key
     */
    public static String[] getPayKeys() {
        return new String[]{"gameCode", "serverCode", "efunLevel", "creditId", "uid",
                "remark", "roleId", "language", "payFrom", "area"};
    }

    public static String[] getFloatKeys() {
        return new String[]{"gameCode", "efunLevel", "uid", "sign", "timestamp", "language", "payFrom"};
    }

    public static String[] getAllParamsKeys() {
        return new String[]{"uid", "gameCode", "serverCode", "roleId", "sign", "timestamp", "language",
                "efunLevel", "creditId", "remark", "payFrom", "vipLevel", "loginType", "platformType", "area"};
    }

    public static void checkAllParams(HashMap<String, Object> paramsMap) {
        for (int i = 0; i < getAllParamsKeys().length; i++) {
            // Only logs each key whose value is missing or empty and does not throw for that.
            // Every value present must be a String, or the cast fails.
            if (SStringUtil.isEmpty((String) paramsMap.get(getAllParamsKeys()[i]))) {
                Log.e("platform", getAllParamsKeys()[i] + " 为空或者没有设置!");
            }
        }

    }

    public static String checkUrl(String url) {
        if (TextUtils.isEmpty(url))
            return "";

        if (!url.endsWith("/")) {
            url = url + "/";
        }

        return url;
    }

    public static String getPlatformUrl(Context context) {
        // Each base URL is read from a string resource on every call.
        return context.getResources().getString(R.string.pd_url_base);
    }

    public static String getImageUrl(Context context) {
        return context.getResources().getString(R.string.pd_url_img_upload_base);
    }

    public static String getCdnUrl(Context context) {
        return context.getResources().getString(R.string.pd_config_url);
    }

    /**
     * 获取平台类型
     */
    public static PlatformType getPlatformType(Context context) {
        String platformKey = SPUtil.getSimpleString(context, Platform_File_Name, Platform_Type_Key);
        // No stored value means GAMESWORD. Otherwise the stored text must be the exact name of a
        // PlatformType constant, or valueOf throws IllegalArgumentException.
        if (TextUtils.isEmpty(platformKey)) {
            return PlatformType.GAMESWORD;
        }
        return PlatformType.valueOf(platformKey);
    }

}
