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
    private static final String TAG = MelleRelHttpApi.class.getSimpleName();
    private String realStr = null;
    private String tempStr = null;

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
        if (MelleRelPublicVariables.SP_URL_TYPE == MelleRelPublicVariables.SP_URL_TYPE_CHINA) {
            if (TextUtils.isEmpty(realStr) || TextUtils.isEmpty(tempStr)) {
                if (1 == PluginDomain.getDomainType()) {
                    realStr = China.URLS[0][1];
                    tempStr = China.URLS[0][0];

                } else {
                    realStr = China.URLS[0][0];
                    tempStr = China.URLS[0][1];

                }

                try {
                    realStr = new String(Base64.decode(realStr));
                    tempStr = new String(Base64.decode(tempStr));
                } catch (Exception e) {
                    MelleRelLog.d(TAG, "老framework没有做base64加密");

                }
            }

        } else if (MelleRelPublicVariables.SP_URL_TYPE == MelleRelPublicVariables.SP_URL_TYPE_TEST) {
            if (TextUtils.isEmpty(realStr) || TextUtils.isEmpty(tempStr)) {
                if (1 == PluginDomain.getDomainType()) {
                    realStr = Test.URLS[0][1];
                    tempStr = Test.URLS[0][0];
                } else {
                    realStr = Test.URLS[0][0];
                    tempStr = Test.URLS[0][1];
                }
                try {
                    realStr = new String(Base64.decode(realStr));
                    tempStr = new String(Base64.decode(tempStr));
                } catch (Exception e) {
                    MelleRelLog.d(TAG, "老framework没有做base64加密");

                }
            }
        } else {
            return url;
        }
        if (url.contains(realStr)) {
            return url;
        } else {
            return url.replace(tempStr, realStr);
        }
    }
}
