/*
 * On any broadcast it receives, it sets an exact alarm that starts LocalAlarmService one second
 * later instead of starting the service directly. The PendingIntent uses request code 0, the same
 * as LocalAlarmService's hourly self-rescheduling, so the two share one alarm slot. JOB_ID is the
 * id LocalAlarmJobService uses when rescheduling itself.
 */
package com.elvano.push.localpush;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvano.pushUtils.utils.LogUtils;

public class LocalReceiver extends BroadcastReceiver {

    //jobId，必须唯一
    public static final int JOB_ID = 10000;




    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("receive broadCastReceiver");
        startAlarmToForegroundService(context);
    }

    private boolean isBelowN() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /**
     * 通过定时延迟启动LocalAlarmService
     */
    private void startAlarmToForegroundService(Context context) {
        LogUtils.d("startAlarmToForegroundService");
        //延迟一秒启动LocalAlarmService
        Intent intent = new Intent();
        intent.setClass(context, LocalAlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        // Example: a broadcast at time t sets the alarm for t + 1000 ms. A later broadcast
        // replaces the alarm rather than adding a second one.
        LocalAlarmManager.getInstance(context).setRealAlarm(System.currentTimeMillis() + 1000, pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startJobServiceToJobService(Context context) throws Exception{
    }

}
