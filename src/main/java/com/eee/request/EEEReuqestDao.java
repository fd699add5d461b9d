package com.eee.request;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.core.base.http.HttpRequest;
import com.prilevio.plat.support.EBaseActivity;
import com.prilevio.plat.support.Video.bean.VideoInfoBean;
import com.prilevio.plat.support.Video.fragment.VideoBaseFragment;
import com.prilevio.plat.utils.HttpReponseDataParser;
import com.prilevio.plat.utils.Lg;
import com.prilevio.plat.utils.ToastUtils;
import com.prilevio.sdk.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the video list request off the main thread and hands the videos read from the answer
 * (HttpReponseDataParser) to the activity's video fragments (onRequestCallBack with the request
 * url). A failed request shows the platform's failure message and hands over null; an answer
 * with no videos for the first page shows the answer's message (or a plain "no videos").
 */
public class EEEReuqestDao {

    private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void requestVideoTypeData(final EBaseActivity activity, final VideoRequestBean requestBean) {
        final String url = requestBean.getRequestUrl();
        final int page = requestBean.getCurrentPage();
        final Map<String, String> params = requestBean.fieldValueToMap();
        REQUESTS.execute(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                try {
                    answer = HttpRequest.post(url, params);
                } catch (Exception e) {
                    Lg.d(url + " failed: " + e);
                }
                final String body = answer;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<VideoInfoBean> videos = null;
                        if (body == null) {
                            ToastUtils.toast(activity, activity.getString(R.string.plat_request_failed));
                        } else {
                            videos = HttpReponseDataParser.parserVideoInfo(body);
                            if (videos.isEmpty() && page == 0) {
                                ToastUtils.toast(activity, messageOf(body, activity.getString(R.string.eee_video_no_data)));
                            }
                        }
                        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof VideoBaseFragment) {
                                ((VideoBaseFragment) fragment).onRequestCallBack(url, videos);
                            }
                        }
                    }
                });
            }
        });
    }

    private static String messageOf(String body, String otherwise) {
        try {
            String message = new JSONObject(body).optString("message");
            return message.isEmpty() ? otherwise : message;
        } catch (Exception e) {
            return otherwise;
        }
    }
}
