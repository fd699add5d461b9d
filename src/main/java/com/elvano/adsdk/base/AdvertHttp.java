package com.elvano.adsdk.base;

import com.elvano.adsdk.util.AdLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 广告事件日志上报: 日志开关打开时把事件参数以GET发到AdvertUrls.SURL<br>
 */
public class AdvertHttp {

    /**
     * 日志上传开关, 由AdvertLogInfo.initLogSwitch/initAdLog打开
     */
    public static boolean logSwitch = false;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(AdvertUrls.TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(AdvertUrls.TIMEOUT, TimeUnit.SECONDS)
            .build();

    /**
     * 异步上报, 开关关闭时不发送
     */
    public static void getCallHttp(Map<String, String> params) {
        if (!logSwitch) {
            return;
        }
        HttpUrl.Builder url = HttpUrl.get(AdvertUrls.SURL).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        CLIENT.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AdLog.w("AdvertHttp", "report failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                AdLog.d("AdvertHttp", "report " + response.code() + ": " + response.body().string());
                response.close();
            }
        });
    }
}
