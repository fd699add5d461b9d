/*
 * Reports device information at most once every 12 hours. start compares the time stored under
 * "report_time" in YZIDSharedPreferences with the current time; when more than 12 hours have
 * passed, it posts a task that runs 2 seconds later. That task starts a background thread, which
 * builds a YZIDSyncResource, sends its JSON through AnalysisSDK.reportEvent and then stores the
 * new report time. Because new Handler() binds to the calling thread's Looper, start must be
 * called on a thread that has one.
 */
package com.elvano.analysis.yzid;

import android.content.Context;
import android.os.Handler;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;

public class YZIDDeviceInfoReportHelper {

    public static YZIDDeviceInfoReportHelper instance;

    /**
     * Creates the helper on the first call and returns that same object on later calls.
     */
    public static YZIDDeviceInfoReportHelper getInstance() {
        if (instance == null) {
            instance = new YZIDDeviceInfoReportHelper();
        }
        return instance;
    }


    public void start(final Context context) {
        long last_report = YZIDSharedPreferences.getLong(context, "report_time", 0);
        // The window is 12*60*60*1000 = 43,200,000 ms. With no stored time the default of 0 makes
        // the difference the full epoch time, so the first call always passes.
        if (System.currentTimeMillis() - last_report > 12 * 60 * 60 * 1000) {  //12小时记录一次
            final YZIDSyncResource resource = new YZIDSyncResource();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resource.build(context);
                            AnalysisLog.e("Analysis", "runnable elvano_id:" + resource.getElvano_id());
                            // When the id is null or empty, nothing is reported and report_time
                            // stays unchanged, so the next start tries again.
                            if (resource.getElvano_id() != null && !resource.getElvano_id().isEmpty()) {
                                String rawData = resource.toJsonString();
                                AnalysisSDK.getInstance().reportEvent("deviceClient","9527", rawData);
                                YZIDSharedPreferences.saveLong(context, "report_time", System.currentTimeMillis());
                            }
                        }
                    }).start();
                }
            }, 2 * 1000);
        }
    }


}
