/*
 * Holds one lazily created instance with one OkHttpClient, and posts a JSONArray as a JSON body
 * asynchronously, routing the outcome to a SimpleHttpCallback. A network failure reports the
 * exception message. Any HTTP reply has its body read in full and is split by status: a success
 * goes to onResponse with the body, anything else to onFailure with the code and the body.
 */
package com.elvano.pushUtils.http;

import com.elvano.push.bcore.callback.SimpleHttpCallback;

import org.json.JSONArray;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 推送的 http：把 json 异步 POST 给后端，应答交给 SimpleHttpCallback。
 */
public class OkhttpHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkhttpHelper instance;

    /**
     * One client serves every post, so connections and threads are reused.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized OkhttpHelper getInstance() {
        if (instance == null) {
            instance = new OkhttpHelper();
        }
        return instance;
    }

    public void post(String url, JSONArray params, final SimpleHttpCallback<?> callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, params.toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both callbacks run on OkHttp's background thread, not the main thread, so UI
                // work must be posted.
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body; a missing body passes on null.
                String body = response.body() == null ? null : response.body().string();
                if (response.isSuccessful()) {
                    callback.onResponse(body);
                } else {
                    // A 404 reply with body "not found" reports "404 not found".
                    callback.onFailure(response.code() + " " + body);
                }
            }
        });
    }
}
