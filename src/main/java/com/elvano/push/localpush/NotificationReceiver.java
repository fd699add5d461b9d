/*
 * Receives the broadcast fired when a local notification is tapped and opens the app's launcher
 * activity. It acts only on intents addressed to its own package. It may hand the stored entity to
 * the game callback or attach it to the activity intent. It then picks launch flags by comparing
 * the stored version code with the installed one, so the first launch after install or upgrade
 * clears the task back to the launcher.
 */
package com.elvano.push.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvano.pushUtils.utils.LogUtils;
import com.elvano.pushUtils.utils.PackageUtils;
import com.elvano.pushUtils.utils.PreferenceTools;

import java.util.HashMap;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.v("receive message");
		// 先判断是不是自己包名
		if(context.getPackageName().equals(intent.getPackage())){
			LogUtils.v("package name is "+context.getPackageName()+" | "+intent.getPackage());
			Class<?> clazz = LocalUtils.getLauncherActivity(context);
			LogUtils.v("launcher "+clazz);
			if (clazz != null) {
				Intent activity = new Intent(Intent.ACTION_MAIN);
				activity.addCategory(Intent.CATEGORY_LAUNCHER);
				activity.setClass(context, clazz);
				// Foreground notifications carry no extra, so the default true skips the callback.
				// Background ones set false and include the entity bundle.
				boolean isBack = intent.getBooleanExtra("isBackGame", true);
				// A null entity sends an empty map to backGame. The bundle is attached to the
				// activity only when backGame returns false.
				if (!isBack && !LocalPushManagerImpl.getInstance()
						.backGame("receiveLocalNotification",1,"收到本地推送消息",
								intent.getBundleExtra("bundle")
										.getSerializable("notifyEntity") == null
										? new HashMap<String, Object>()
										: ((NotifyEntity) intent
												.getBundleExtra("bundle")
												.getSerializable("notifyEntity"))
												.toJson())) {
					if (intent.getBundleExtra("bundle") != null) {
						activity.putExtra("localMsgId", true);
						activity.putExtra("bundle", intent.getBundleExtra("bundle"));
					}
				}
				// On first run the current version code is saved and the flags clear any
				// activities above the launcher.
				if (PreferenceTools.getBoolean(context, "is_first", true)) {
					LogUtils.i("first send");
					PreferenceTools.saveInt( context ,"code",PackageUtils.getVersionCode(context));
					activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PreferenceTools.saveBoolean( context , "is_first",false);
				} else if (PreferenceTools.getInt( context, "code") != PackageUtils.getVersionCode(context)) {
					// A changed version code is treated like a first run, and the new code is
					// stored so the next tap takes the normal branch.
					LogUtils.i("update first send");
					activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PreferenceTools.saveInt( context , "code",PackageUtils.getVersionCode(context));
				} else {
					// The normal case reuses the existing task and resets it only if needed.
					activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
				// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
				// and every branch above sets it.
				context.getApplicationContext().startActivity(activity);
			}
		}
	}

}
