/*
 * Turns notification entities into exact AlarmManager wake-ups that start NotifyService, using one
 * PendingIntent per game id. Entities with repeat 0 whose fire date has passed are deleted through
 * DBManager instead of scheduled. Repeat 2 and repeat 1 take their time from
 * LocalUtils.getHourTime and getDayTime. Cancelling works by rebuilding the same PendingIntent,
 * which Android matches on request code and intent target, not on extras.
 */
package com.elvano.push.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.elvano.pushUtils.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalAlarmManager {
    private static LocalAlarmManager instance;
    private Context mContext;

    private LocalAlarmManager(Context context) {
        // Keeps the application context when one exists, so the singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * The context is used only on the first call; later arguments are ignored.
     */
    public synchronized static LocalAlarmManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalAlarmManager(context);
        }
        return instance;

    }

    public void startAlarm(List<NotifyEntity> pushList) {
        for (NotifyEntity entity : pushList) {
            LogUtils.d("startAlarm,entity is " + entity.toString());
            PendingIntent pendingIntent;
            //修正之前设置的发送时间，如果已过期
            if (entity.getRepeat() == 0 && entity.getFireDate() < System.currentTimeMillis()) {
                //过期之后，若无重复推送事件，则删除
                LogUtils.d("delete entity is " + entity.toString());
                DBManager.getInstance(mContext).deleteEntity(entity.getGameId());
            } else {
                pendingIntent = getAlarmPendingIntent(entity);
                setAlarm(pendingIntent, entity.getFireDate(), entity.getRepeat());
            }
        }
    }

    private PendingIntent getAlarmPendingIntent(NotifyEntity entity) {
        Intent intent = new Intent();
        intent.setClass(mContext, NotifyService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("notifyEntity", entity);
        LogUtils.d("get Alarm PendingIntent entity is " + entity.toString());
        intent.putExtra("bundle", bundle);
        // The request code is the game id, and FLAG_UPDATE_CURRENT replaces the extras of a
        // matching intent. Re-arming an id therefore overwrites its previous alarm instead of
        // adding a second one.
        return PendingIntent.getService(mContext, entity.getGameId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The rebuilt intent matches the scheduled one by game id, so the entity's other fields do not
     * affect the cancel.
     */
    public void cancelAlarmByEntity(NotifyEntity entity) {
        PendingIntent pendingIntent = getAlarmPendingIntent(entity);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void startAlarm(NotifyEntity pushEntity) {
        List<NotifyEntity> list = new ArrayList<>();
        list.add(pushEntity);
        startAlarm(list);
    }

    /**
     * setRealAlarm sets a single, non-repeating alarm. The repeat value only chooses which time is
     * used.
     */
    private void setAlarm(PendingIntent pendingIntent, long fireDate, int repeat) {
        if (repeat == 2) {
            setRealAlarm(LocalUtils.getHourTime(fireDate), pendingIntent);
        } else if (repeat == 1) {
            setRealAlarm(LocalUtils.getDayTime(fireDate), pendingIntent);
        } else {//not repeat
            // Example: a repeat-0 fireDate already reached by this point is neither set here nor
            // deleted, because the earlier check in startAlarm let it through.
            if (fireDate > System.currentTimeMillis()) {//没有过期的，则设置定时，其它理论不存在
                setRealAlarm(fireDate, pendingIntent);
            }
        }

    }

    /**
     * 设置即时消息定时
     */
    public void setRealAlarm(long time, PendingIntent pendingIntent) {
        LogUtils.d("setRealAlarm time is " + time);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            LogUtils.e("can not get AlarmManager");
            return;
        }

        // Only API levels above M, that is N and later, use setExactAndAllowWhileIdle. M itself
        // falls to setExact.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * Null is accepted because DBManager passes the findAll result straight in.
     */
    public void deleteAllAlarm(List<NotifyEntity> allEntities) {
        if (allEntities == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        for (NotifyEntity entity : allEntities) {
            PendingIntent pendingIntent = getAlarmPendingIntent(entity);
            alarmManager.cancel(pendingIntent);
        }
    }
}
