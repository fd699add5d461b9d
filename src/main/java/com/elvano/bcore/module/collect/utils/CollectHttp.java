/*
 * Sends the collect module's POST requests. getToken form-encodes its parameters and httpPost
 * sends a ready JSON body; both go through post, which queues the request on one shared background
 * thread. Requests therefore run one at a time in submission order, and each callback runs on that
 * thread after its request ends. A 200 body is parsed as JSON and passed on whole, while any other
 * status or any exception yields an object holding only code.
 */
package com.elvano.bcore.module.collect.utils;

import com.elvano.bcore.base.BCoreHttp;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.collect.CollectConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 采集模块的网络请求. 请求在后台线程执行, 回调也在该线程; 请求失败时回调只带code
 * (HTTP状态码, 连接失败为-1), 服务器的JSON原样回调<br>
 */
public class CollectHttp {

    /**
     * A single worker means a slow request delays every later one, and callbacks never arrive on
     * the main thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 获取token: 参数以表单POST
     */
    public static void getToken(final String url, final Map<String, String> params, final CollectCallBack callBack) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair except the first, e.g. {a=1, b=x y} gives
                // a=1&b=x+y in the map's iteration order.
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty value, e.g. k= .
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        post(CollectConstants.COLLECT_GET_TOKEN, url, "application/x-www-form-urlencoded", form.toString(), callBack);
    }

    /**
     * 上报(TYPE_REPORT)或获取指纹id(TYPE_GETID): url已带查询串, body为JSON
     */
    public static void httpPost(int type, String url, String body, CollectCallBack callBack) {
        // Any type other than TYPE_REPORT is named as the get-device-id request; the name only
        // labels the failure log.
        String name = type == CollectConstants.TYPE_REPORT ? CollectConstants.COLLECT_REPORT : CollectConstants.COLLECT_GET_DEVICE_ID;
        post(name, url, "application/json", body, callBack);
    }

    /**
     * 错误监控: 记录失败的步骤
     */
    public static void reportLog(String type, String msg, String detail) {
        BCoreLog.e("DeviceInfo " + type + ": " + msg + " " + detail);
    }

    private static void post(final String name, final String url, final String contentType, final String body,
                             final CollectCallBack callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject rt;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(BCoreHttp.mTimeout);
                    conn.setReadTimeout(BCoreHttp.mTimeout);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int status = conn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        // A 200 body that is not valid JSON throws here and is reported as code
                        // -1, not 200.
                        rt = new JSONObject(read(conn.getInputStream()));
                    } else {
                        // A 500 response, for example, gives {"code":500}; its body is not read.
                        rt = new JSONObject().put("code", status);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    BCoreLog.w("DeviceInfo " + name + " request failed: " + e);
                    rt = new JSONObject();
                    try {
                        rt.put("code", -1);
                    } catch (Exception ignored) {
                        // put of an int never fails
                    }
                }
                // The callback runs once per request, after the try, so an exception thrown by it
                // is not caught here.
                callBack.callBack(rt);
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads 4 KB chunks until end of stream, then decodes the whole buffer at once, so a
            // UTF-8 character split across two chunks is still decoded intact.
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
