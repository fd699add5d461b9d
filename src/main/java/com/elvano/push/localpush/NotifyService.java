/*
 * Runs when a scheduled local notification fires. It reads the entity from the intent and, if the
 * app's launcher activity is running in the foreground, calls the game callback directly. It posts
 * a notification unless the app is in the foreground and the entity's showType is not 0. A
 * one-time entity is then deleted from the database, and a repeating one is scheduled again. Any
 * failure is logged, and the service always returns START_STICKY.
 */
package com.elvano.push.localpush;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.elvano.pushUtils.utils.LogUtils;

public class NotifyService extends Service {

	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    try {
            // The bundle and the entity come from the starting intent. Any missing piece throws,
            // and the outer catch logs it.
            NotifyEntity entity = (NotifyEntity) intent.getBundleExtra("bundle")
                    .getSerializable("notifyEntity");
            // A null entity returns early, so nothing is deleted or rescheduled.
            if (entity == null) {
                return START_STICKY;
            }
            LogUtils.d("NotifyService receive message and entity is " + entity.toString());
            PendingIntent pIntent = null;
            // The foreground path calls the game directly. A foreground notification then gets an
            // intent without the entity, so tapping it does not call back a second time.
            if (LocalUtils.isMainActivityAlive(NotifyService.this)
                    && LocalUtils.isAppForeground(NotifyService.this)) {
                // 主Activity在前台 就回调接口
                backGame(entity);
                // 是否在前台显示
                if (entity.showInForeground()) {
                    pIntent = getPendingIntent(true, entity);
                }
            } else {
                pIntent = getPendingIntent(false, entity);
            }
            // 发送通知
            if (pIntent != null) {
                try {
                    // The gameId serves as the notification id and the database id is passed as
                    // groupId. Two entities with the same gameId therefore replace each other's
                    // notification.
                    LocalUtils.startNotification(getApplicationContext(),
                            entity.getTitle(),
                            entity.getContent(),
                            entity.isSound() == 1, entity.getSoundName(),
                            entity.getIconName(),
                            entity.getVibrate(),
                            pIntent, entity.getGameId(),entity.getId());
                } catch (Exception e) {
                    LocalUtils.printException("show notification error",e);
                }
            }
            // A repeat of 0 removes the stored entry by gameId. Any other value re-arms the alarm.
            if (entity.getRepeat() == 0) {
                DBManager.getInstance(getApplicationContext()).deleteEntity(entity.getGameId());
            } else {
                LocalAlarmManager.getInstance(getApplicationContext()).startAlarm(entity);
            }
        } catch (Exception e) {
            LogUtils.e("local service error:" + e.getMessage());
        }
		return START_STICKY;
	}

	private void backGame(NotifyEntity entity) {
		LocalPushManagerImpl.getInstance().backGame(
				"receiveLocalNotification", 1, "收到本地推送消息", entity.toJson());
	}

	/**
	 * Builds the broadcast to NotificationReceiver. The request code is the entity id, so each
	 * entity gets its own PendingIntent, and FLAG_ONE_SHOT allows it to be sent only once.
	 */
	private PendingIntent getPendingIntent(boolean isForeground, NotifyEntity entity) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), NotificationReceiver.class);
		intent.setPackage(getPackageName());
		
		// Only the background case attaches the entity and isBackGame false, which the receiver
		// reads when the notification is tapped.
		if (!isForeground) {
			intent.putExtra("isBackGame", false);
			Bundle bundle = new Bundle();
			bundle.putSerializable("notifyEntity", entity);
			intent.putExtra("bundle", bundle);
		}
		intent.setPackage(getPackageName());
		
		return PendingIntent.getBroadcast(this, entity.getId(), intent,
				PendingIntent.FLAG_ONE_SHOT);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
