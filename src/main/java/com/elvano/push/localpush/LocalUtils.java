/*
 * Helper methods for local push notifications. The notification path starts at startNotification,
 * which picks a channel-based builder or a legacy builder. Both builders resolve a small icon, an
 * optional large icon from assets and an optional raw sound before posting under the caller's
 * notifyId. The class also has time rounding for repeating alarms, app-state checks that read
 * ActivityManager and PackageManager, and the launcher-activity lookup. It keeps no mutable state:
 * every value comes from the Context that is passed in.
 */
package com.elvano.push.localpush;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.elvano.pushUtils.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class LocalUtils {
    /**
     * Period lengths in milliseconds. The rounding in getHourTime and getDayTime treats them as
     * the repeat interval.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 86400000L;

	/**
	 * True when the package manager resolves at least one broadcast receiver for the intent. A
	 * null or empty result gives false.
	 */
	public static boolean receiverIsAlive(Context context,Intent intent){
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, 0);
		if(list!=null && !list.isEmpty()){
			return true;
		}
		return false;
	}
	
	/**
	 * Uses channels only when both the target SDK and the device are 26 or higher. notifyId is the
	 * notification id, so a later call with the same notifyId replaces the shown notification.
	 * groupId reaches only the channel id lookup, which ignores it.
	 */
	public static void startNotification(Context context, String title, String content, boolean hasSound,String soundName,String iconName, int vibrate,PendingIntent pIntent,int notifyId,int groupId) throws Exception {
        LogUtils.i("vibrate "+vibrate);
        // Channels are used only when both the target SDK and the running device are at least 26.
        // Otherwise the legacy path puts sound and vibration on the builder itself.
        if (supportsChannels(context)) {
            showNotificationV26(context, title, content, hasSound,soundName,iconName, vibrate,pIntent,notifyId,groupId);
        } else {
            showNotification(context, title, content, hasSound,soundName,iconName, vibrate,pIntent,notifyId);
        }
    }

    /**
     * 以一个小时为单位的精确闹钟
     */
    public static long getHourTime(long time) {
        // Returns time unchanged when it is now or in the future. A past time moves to the next
        // whole-hour step after now. Example: time 10:00 and now 12:30 gives (now - time) % HOUR =
        // 30 min, so 12:30 + 60 - 30 = 13:00.
        long now = System.currentTimeMillis();
        long alarmTime = 0;
        if (now > time) {
            // When now - time is an exact multiple of an hour, the remainder is 0 and the result
            // is a full hour after now, not now itself.
            alarmTime = now + HOUR - (now - time) % HOUR;
        } else {
            alarmTime = time;
        }
        LogUtils.d("hourTime is " + alarmTime);
        return alarmTime;
    }

    /**
     * 以一天为单位的精确闹钟
     */
    public static long getDayTime(long time) {
        // Same rounding as getHourTime with a one-day step. Example: time 08:00 one day and now
        // 20:00 the next day gives a remainder of 12 h, so the result is 20:00 + 24 h - 12 h =
        // 08:00 on the following day.
        long now = System.currentTimeMillis();
        long alarmTime = 0;
        if (now > time) {
            alarmTime = now + DAY - (now - time) % DAY;
        } else {
            alarmTime = time;
        }
        LogUtils.d("dayTime is " + alarmTime);
        return alarmTime;
    }

    /**
     * Scans up to 100 running tasks. Returns true if this app's launcher activity is the top or
     * the base activity of any of them. When no launcher class can be found, the result is false.
     */
    public static boolean isMainActivityAlive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = manager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : rti) {
            Class<?> launcherActivity = getLauncherActivity(context);
            if (launcherActivity !=null &&
                    (runningTaskInfo.topActivity.getClassName().equals(launcherActivity.getName()) ||
                    			runningTaskInfo.baseActivity.getClassName().equals(launcherActivity.getName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a process whose name equals the package name and whose importance is
     * IMPORTANCE_FOREGROUND counts. A null ActivityManager or a null process list gives false.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * Queries all MAIN/LAUNCHER activities and loads the class of the first one that belongs to
     * this package. Any exception is logged and null is returned, and callers treat null as having
     * no launcher.
     */
    public static Class<?> getLauncherActivity(Context context) {
    		Class<?> clazz = null;
        try {
            Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
            queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(queryIntent, 0);
            for (int i = 0; i < resolveInfos.size(); ++i) {
                ResolveInfo resolveInfo = resolveInfos.get(i);
                if (resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
                		clazz = Class.forName(resolveInfo.activityInfo.name);
                    break;
                }
            }
        }catch (Exception e){
        		LogUtils.d("getLauncherActivity error ,e:"+e.getMessage());
        }
        return clazz;
    }

    /**
     * 创建通道id.
     */
    public static String getChannelId(Context context,int groupId){
        // groupId is not used. Every group shares one channel whose id is the application label.
        return getApplicationName(context);
    }

    /**
     * 通道id, 即应用的名称.
     */
    public static String getChannelId(Context context){
        // The channel id is the application label, the same string that getChannelName returns.
        return getApplicationName(context);
    }

    /**
     * 应用的名称.
     */
    public static String getChannelName(Context context) {
        return getApplicationName(context);
    }

    /**
     * Reads this package's ApplicationInfo and returns its label from the package manager.
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        // getApplicationLabel returns a CharSequence, and the result is cast directly to String.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Builds and posts a notification through a channel whose id is the app label. The channel's
     * sound and vibration are set here, while the builder holds the text, icons and tap intent.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void showNotificationV26(Context context, String title, String content, boolean hasSound,String soundName,String iconName, int vibrate,PendingIntent pIntent,int notifyId,int groupId) throws Exception {
        int smallIconId = getSmallIconId(iconName,context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context,groupId))
                .setSmallIcon(smallIconId)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        // The large icon comes from a fixed asset. If the asset is missing or cannot be decoded,
        // the notification is posted without one.
        final Bitmap largeIcon = getLargeIcon(context);
        if ( largeIcon != null ) {
            builder.setLargeIcon(largeIcon);
        }

        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setFullScreenIntent(null, true);

        LogUtils.d("send Notification and id is" + notifyId);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the method returns before any channel is created or any
        // notification is posted.
        if (nm == null) {
            LogUtils.e("NotificationManager is null");
            return;
        }

		// A new channel object is built on each call with the same id. The platform applies sound
		// and vibration only when it first creates a channel, so later changes to those settings
		// do not affect a channel that already exists.
		NotificationChannel channel = new NotificationChannel(getChannelId(context,groupId), getChannelName(context), NotificationManager.IMPORTANCE_HIGH);

        // The named raw sound is used when it resolves. Otherwise the system default notification
        // sound is used. With hasSound false the channel gets no sound at all.
        if (hasSound) {
            Uri defSound = getSound(context,soundName);
            if ( defSound != null ) {
                channel.setSound(defSound, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT) // 选音频类型
                        .build());
            } else {
                defSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                channel.setSound(defSound, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT) // 选音频类型
                        .build());
            }
        } else {
            channel.setSound(null, null);
        }
        // Values 1 and 2 both enable vibration, and any other value, including 0, disables it.
        if (vibrate == 1) {
            channel.enableVibration(true);
        } else if (vibrate == 2) {
            //震动
            channel.enableVibration(true);
        } else {
            //不震动
            channel.enableVibration(false);
        }

        nm.createNotificationChannel(channel);
        
        builder.setChannelId(getChannelId(context,groupId));
        // Failures at notify are logged and not rethrown, so the caller's catch only sees
        // exceptions raised before this point.
        try {
            nm.notify(notifyId, builder.build());
        } catch ( Exception e ) {
            printException("show notification error!!,maybe icon is large",e);
        }

    }
    
 
    
    /**
     * Deletes every channel whose id starts with the app label. A prefix match also removes ids
     * that extend the label with a suffix.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
	private static void deleteChannels (Context context, NotificationManager nm){
    		for(NotificationChannel channel:nm.getNotificationChannels()){
    			if(!TextUtils.isEmpty(channel.getId())){
    				if(channel.getId().startsWith(getChannelId(context))){
    					LogUtils.i("find exist channel "+channel.getId()+"" +"");
    					nm.deleteNotificationChannel(channel.getId());
    				}
    			}
    		}
		    
	}

    /**
     * Pre-channel path. Sound and vibration are set on the builder per notification rather than on
     * a channel.
     */
    @SuppressWarnings("deprecation")
    private static void showNotification(Context context, String title, String content, boolean hasSound,String soundName,
            String iconName, int vibrate, PendingIntent pIntent,int notifyId) throws Exception {

        int smallIconId = getSmallIconId(iconName, context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(smallIconId)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pIntent);

        // Vibrate 1 or 2 sets DEFAULT_VIBRATE. Any other value leaves the defaults unset.
        if (vibrate == 1) {
            builder.setDefaults(android.app.Notification.DEFAULT_VIBRATE);
        } else if (vibrate == 2) {
            builder.setDefaults(android.app.Notification.DEFAULT_VIBRATE);
        }

        final Bitmap largeIcon = getLargeIcon(context);
        if ( largeIcon != null ) {
            builder.setLargeIcon(largeIcon);
        }

        // Visibility, priority and category are applied only on API 21 and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setFullScreenIntent(null, true);
        }

        // With hasSound false no sound is set. With hasSound true, a name that does not resolve
        // falls back to the default notification sound.
        if (hasSound) {
            final Uri sound = getSound(context, soundName);
            if (sound != null) {
                LogUtils.i("There is a sound named " + soundName);
                builder.setSound(sound);
            } else {
                LogUtils.i("There is not sound");
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        LogUtils.d("send Notification and id is" + notifyId);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            LogUtils.e("NotificationManager is null");
            return;
        }
	    try {
            nm.notify(notifyId, builder.build());
        } catch ( Exception e ) {
            printException("show notification error!!,maybe icon is large",e);
        }
    }

    /**
     * Both the app's targetSdkVersion and the device SDK must be 26 or higher.
     */
    private static boolean supportsChannels(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private static int getSmallIconId(String iconName, Context context) {
        // 1、如果是 5.0 以下 默认取 application 的icon；
        // 2、会取 iconName， 如果为空或者资源不存在获取 push_icon
        // 3、以上都失败、在获取 application 的 icon；

	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
		    return context.getApplicationInfo().icon;
	    }
	    // getIdentifier returns 0 when no drawable has that name. The 0 checks below rely on this
	    // to move on to the next candidate.
	    int smallIcon = 0;
	    try {
		    smallIcon = context.getResources().getIdentifier(iconName,
				    "drawable", context.getApplicationInfo().packageName);
	    } catch (Exception e) {
		    printException("getSmallIconId error", e);
	    }

	    if (smallIcon == 0) {
		    try {
			    smallIcon = context.getResources().getIdentifier("push_icon",
				    "drawable", context.getApplicationInfo().packageName);
		    } catch (Exception e) {
			    printException("get local_icon error", e);
		    }
	    }
	    LogUtils.i("icon id :" + smallIcon);
	    // Example: iconName "foo" with no drawable "foo" and no "push_icon" ends here with the
	    // application icon.
	    if (smallIcon == 0) {
		    smallIcon = context.getApplicationInfo().icon;
	    }
	    return smallIcon;


    }

    /**
     * The stream is closed by try-with-resources. An IOException, such as a missing asset, gives
     * null, and decodeStream can also return null for data it cannot decode.
     */
    private static Bitmap getLargeIcon ( Context context ) {
        try (InputStream in = context.getAssets().open("upush/large_push_icon.png")) {
            return BitmapFactory.decodeStream(in);
        } catch ( IOException e ) {
            e.printStackTrace();
            return null;
        }
    }

    private static Uri getSound(Context context, String notifySound) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            return null;
        }
        int soundId = 0;
        try {
            soundId = context.getResources().getIdentifier(notifySound,
                    "raw",
                    context.getApplicationInfo().packageName);
        } catch (Exception e) {
            printException("getSound error", e);
        }
        LogUtils.i("soundName "+notifySound + " id " + soundId);
        if (soundId != 0) {
            return Uri.parse("android.resource://" + context.getPackageName()
                    + "/raw/" + notifySound);
        }
        return null;
    }

    /**
     * Writes the full stack trace into a string so it reaches the log as a single warning entry.
     */
    public static void printException(String msg, Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        LogUtils.w(msg + "\n" + sw.getBuffer().toString());
    }

}
