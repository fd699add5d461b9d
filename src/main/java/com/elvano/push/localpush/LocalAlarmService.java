/*
 * A started service that, on each start, reloads all stored notifications on the alarm executor
 * and re-arms them. It then sets an exact alarm to start itself again one hour later, which makes
 * an hourly loop. START_STICKY asks the system to restart the service if it is killed.
 */
package com.elvano.push.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvano.pushUtils.utils.LogUtils;

import java.util.List;

public class LocalAlarmService extends Service {

    public static final int NOTICE_ID = 0x7fffffff;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogUtils.d("onStartCommand");
        ThreadManager.getInstance().executeAlarm(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("setAlarm");
                List<NotifyEntity> entityList = DBManager.getInstance(getApplicationContext()).getAllEntities();
                if (entityList == null) {
                    //无数据，则延迟一小时再试
                    resetAlarm();
                    return;
                }
                LocalAlarmManager.getInstance(LocalAlarmService.this).startAlarm(entityList);
                resetAlarm();
            }
        });
        return Service.START_STICKY;
    }

    private void resetAlarm() {
        Intent intent = new Intent();
        intent.setClass(this, LocalAlarmService.class);
        // Request code 0 and flags 0 give the same PendingIntent as LocalReceiver's. Each new
        // alarm for this service replaces the previous one instead of stacking.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        // INTERVAL_HOUR is 3,600,000 ms, so the next run falls one hour after this one.
        LocalAlarmManager.getInstance(this).setRealAlarm(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
