/*
 * Sends the SDK's two HTTP calls through OkhttpHelper: a GET that fetches task data and a POST
 * that reports one record. Both pick one of two base URLs from GNMSDK.isForeign(). Both turn the
 * helper's callback into OnHttpRequestCallback.onResult(value, code), with -1 for a failed
 * request. A report answered with code 999 also sets GNMSDK's stop flag.
 */
package com.prinodor.gnms.fuction.utils;

import android.content.Context;
import android.util.Log;

import com.prinodor.gnms.GNMSDK;
import com.prinodor.gnms.base.GNMSLog;
import com.prinodor.gnms.base.Tools;
import com.prinodor.gnms.bean.BaseBean;
import com.prinodor.gnms.bean.HttpData;
import com.prinodor.gnms.bean.ReportDataNew;
import com.prinodor.gnms.callback.BaseHttpCallback;
import com.prinodor.gnms.callback.OnHttpRequestCallback;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
    private static String TAG = "GNMSDK";

    public static void getTask(final Context context, String gameId, String opId, final OnHttpRequestCallback<HttpData> callback) {
        String url = "";
        if (GNMSDK.getInstance().isForeign()) {
            url = "https://api-online.overseas.example/api/v1/task/";
        } else {
            url = "https://api-online.domestic.example/api/v1/task/";
        }
        //此处完成请求
        Map<String, Object> map = new HashMap<>();
        // Query parameters sent with the GET request: client type, product id taken from gameId,
        // and opid.
        map.put("client_type", "android");
        map.put("product", gameId);
        map.put("opid", opId);
        GNMSLog.i(TAG, "HttpUtils--------url---" + url);
        OkhttpHelper.getInstance().get(url, true, map, new BaseHttpCallback<HttpData>() {
            @Override
            public void onRequestFailed(Exception e) {
                // A failed request gives a null result with code -1; a success always gives code 0
                // with the parsed HttpData.
                callback.onResult(null, -1);
            }

            @Override
            public void onSuccess(HttpData httpData) {
                callback.onResult(httpData, 0);
            }
        });
    }

    /**
     * Fills the environment and device fields of the caller's rdn object in place, overwriting
     * values it already had, then serialises it with GsonUtils.
     */
    public static void report(Context context, ReportDataNew rdn, final OnHttpRequestCallback<String> callback) {
        String url = "";
        if (GNMSDK.getInstance().isForeign()) {
            url = "https://collect.overseas.example/";
        } else {
            url = "https://collect.domestic.example/";
        }
        rdn.setClient_type("Android");
        rdn.setSdkversion(GNMSDK.getInstance().getVersion());
        rdn.setNet_type(Tools.getNetworkType(context));
        rdn.setClient_ip("");
        rdn.setDevice_id(YZUtils.getSuMeiId(context));
        rdn.setSignal_level("");
        rdn.setGame_id(GNMSDK.getInstance().getGameId());
        rdn.setOp_id(GNMSDK.getInstance().getOpId());
        rdn.setFactory(Tools.getFactory());
        rdn.setOs(Tools.getAndroidVerion());
        rdn.setDs(0);
        String gsonString = GsonUtils.toString(rdn);
        Log.i(TAG, "report: " + gsonString);
        // The single JSON object is wrapped in brackets so the body is a one-element array, e.g.
        // {"ds":0,...} is sent as [{"ds":0,...}].
        OkhttpHelper.getInstance().post(url, "[" + gsonString + "]", new BaseHttpCallback<BaseBean>() {
            @Override
            public void onRequestFailed(Exception e) {
                if (e != null) {
                    Log.i(TAG, "report: 失败" + e.getMessage());
                    Log.i(TAG, "report: 失败" + e.toString());
                }
                callback.onResult("失败", -1);
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                if (baseBean != null) {
                    // The server code 999 sets the stop flag before the callback, so the flag is
                    // already set when the caller receives 999. Any other code passes through with
                    // the server's message.
                    if (baseBean.getCode() == 999) {
                        //需要拦截
                        Log.i(TAG, "report: 拦截");
                        GNMSDK.getInstance().setStop(true);
                        callback.onResult("失败", 999);
                    } else {
                        Log.i(TAG, "report: 成功");
                        callback.onResult(baseBean.getMsg(), baseBean.getCode());
                    }
                } else {
                    // A success with no parsed body is reported like a failed request, with code
                    // -1.
                    callback.onResult("失败", -1);
                }
            }
        });

    }

}
