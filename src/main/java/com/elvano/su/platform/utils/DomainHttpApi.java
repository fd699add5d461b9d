/*
 * Sends framework HTTP requests after rewriting the URL's host, switching between two hosts taken
 * from the framework URL tables. Each overload without headers forwards with null headers. Each
 * overload with headers passes its URL, or only the first element of a URL array, through
 * getDomain and hands that single address to the parent's send or sendSync. getDomain picks the
 * preferred and alternative hosts on first use from PluginDomain's domain type and caches them for
 * the instance.
 */
package com.elvano.su.platform.utils;

import android.text.TextUtils;

import com.mellerel.framework.IHttpRequestJsonCallBack;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelPublicVariables;
import com.mellerel.framework.url.China;
import com.mellerel.framework.url.Test;
import com.mellerel.framework.util.MelleRelLog;
import com.elvano.android.framework.crypt.Base64;

import java.util.Map;

import org.json.JSONObject;

public class DomainHttpApi extends MelleRelHttpApi {
    /**
     * Logs under the parent class's simple name, not this class's.
     */
    private static final String TAG = MelleRelHttpApi.class.getSimpleName();
    /**
     * Both stay null until getDomain runs under the China or Test URL type. After that they hold
     * decoded hosts for the life of this instance.
     */
    private String realDomain = null;
    private String otherDomain = null;

    @Override
    public void send(final MelleRelHttpMethod method, final String url,
                     final Map<String, String> params, final IHttpRequestJsonCallBack callBack) {
        send(method, url, params, null, callBack);
    }

    @Override
    public void send(final MelleRelHttpMethod method, final String[] urls,
                     final Map<String, String> params, final IHttpRequestJsonCallBack callBack) {
        send(method, urls, params, null, callBack);
    }

    @Override
    public JSONObject sendSync(final MelleRelHttpMethod method, final String url,
                               final Map<String, String> params) {
        return sendSync(method, url, params, null);
    }

    @Override
    public JSONObject sendSync(final MelleRelHttpMethod method, final String[] urls,
                               final Map<String, String> params) {
        return sendSync(method, urls, params, null);
    }

    @Override
    public void send(final MelleRelHttpMethod method, final String url,
                     final Map<String, String> params, final Map<String, String> headers,
                     final IHttpRequestJsonCallBack callBack) {
        super.send(method, getDomain(url), params, headers, callBack);
    }

    @Override
    public void send(final MelleRelHttpMethod method, final String[] urls,
                     final Map<String, String> params, final Map<String, String> headers,
                     final IHttpRequestJsonCallBack callBack) {
        // Only urls[0] is rewritten and passed on; further entries in the array are not used.
        super.send(method, getDomain(urls[0]), params, headers, callBack);

    }

    @Override
    public JSONObject sendSync(final MelleRelHttpMethod method, final String url,
                               final Map<String, String> params, final Map<String, String> headers) {
        return super.sendSync(method, getDomain(url), params, headers);
    }

    @Override
    public JSONObject sendSync(final MelleRelHttpMethod method, final String[] urls,
                               final Map<String, String> params, final Map<String, String> headers) {
        return super.sendSync(method, getDomain(urls[0]), params, headers);
    }


    private String getDomain(String url) {
        MelleRelLog.d("result", "original url：" + url);
        // The host pair is resolved only for the China and Test URL types; any other type returns
        // the URL untouched.
        if (MelleRelPublicVariables.SP_URL_TYPE == MelleRelPublicVariables.SP_URL_TYPE_CHINA) {
            if (TextUtils.isEmpty(realDomain) || TextUtils.isEmpty(otherDomain)) {
                // Domain type 1 makes column 1 of the first table row the real host and column 0
                // the other; any other type swaps them.
                if (1 == PluginDomain.getDomainType()) {
                    realDomain = China.URLS[0][1];
                    otherDomain = China.URLS[0][0];

                } else {
                    realDomain = China.URLS[0][0];
                    otherDomain = China.URLS[0][1];

                }

                // Table values are Base64-decoded in place. If decoding throws, any value not yet
                // replaced stays as read from the table, so undecoded values are also used as
                // given.
                try {
                    realDomain = new String(Base64.decode(realDomain));
                    otherDomain = new String(Base64.decode(otherDomain));
                } catch (Exception e) {
                    MelleRelLog.d(TAG, "老framework没有做base64加密");

                }
            }

        } else if (MelleRelPublicVariables.SP_URL_TYPE == MelleRelPublicVariables.SP_URL_TYPE_TEST) {
            if (TextUtils.isEmpty(realDomain) || TextUtils.isEmpty(otherDomain)) {
                if (1 == PluginDomain.getDomainType()) {
                    realDomain = Test.URLS[0][1];
                    otherDomain = Test.URLS[0][0];
                } else {
                    realDomain = Test.URLS[0][0];
                    otherDomain = Test.URLS[0][1];
                }
                try {
                    realDomain = new String(Base64.decode(realDomain));
                    otherDomain = new String(Base64.decode(otherDomain));
                } catch (Exception e) {
                    MelleRelLog.d(TAG, "老framework没有做base64加密");

                }
            }
        } else {
            return url;
        }
        // A URL already containing the real host is returned as is. Otherwise every occurrence of
        // the other host is replaced: a URL on host A, with A as the other host and B as the real
        // one, comes back on host B. A URL containing neither host comes back unchanged.
        if (url.contains(realDomain)) {
            return url;
        } else {
            return url.replace(otherDomain, realDomain);
        }
    }
}
