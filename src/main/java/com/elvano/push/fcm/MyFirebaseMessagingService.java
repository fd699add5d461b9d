/*
 * Receives Firebase messages on the service side. From a data payload, the action JSON supplies a
 * url and type for the notification tap, the extra goes to the game through FcmManager.backGame,
 * and msgid is reported as read or queued. A notification payload is shown unless the stored
 * showType is 1. Its tap opens a url, the launcher activity or an empty intent.
 * YZConfig.notificationCount supplies both the notification id and the PendingIntent request code,
 * and it is incremented after each notify.
 */
package com.elvano.push.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvano.push.bcore.config.YZConfig;
import com.elvano.push.bcore.util.HttpUtils;
import com.prinodor.gnms.fuction.utils.GsonUtils;
import com.elvano.pushUtils.utils.LogUtils;
import com.elvano.pushUtils.utils.PreferenceTools;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both stay empty when there is no action or it cannot be parsed, so a tap falls back to
        // the launcher activity.
        String openUrl = "";
        String openUrlType = "";
        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            String action = data.get("action");
            if(action != null){
                try {
                    JSONObject object = new JSONObject(action);
                    // getString throws when a key is missing. For example, an action {"url":"x"}
                    // keeps openUrl as "x" but leaves the type empty, so no web intent is built.
                    openUrl = object.getString("url");
                    openUrlType = object.getString("type");
                }catch (JSONException e) {
                    LogUtils.e("action is not null,but don't have openUrl");
                }
            }
            handleNow(data);
        }
        // Written by FcmManager.registerPush; a value of 1 suppresses display of the notification
        // payload, while data handling above still runs.
        int showType = PreferenceTools.getInt(getApplicationContext(), "showType");
        // Check if message contains a notification payload.
         if (remoteMessage.getNotification() != null && showType != 1) {
            sendNotification(openUrlType, openUrl, remoteMessage.getNotification());
        }
    }

    private void handleNow(Map<String, String> data) {
        try {
            String extra = data.get("extra");
            String msgId = data.get("msgid");
            // Nothing reaches the game before FcmManager.init has stored a config, because
            // backGame drops the call.
            FcmManager.getInstance().backGame("receiveRemoteNotification", 1, "\u6536\u5230\u8fdc\u7a0b\u63a8\u9001\u6d88\u606f", GsonUtils.toMaps(extra));
            // A known user gets the read reported at once; otherwise the id is queued for
            // FcmManager.bindUser.
            if (FcmManager.getInstance().isUserInit()) {
                HttpUtils.sendMsgReadHttp(this, msgId, FcmManager.getInstance().mConfig, "2", 0);
            } else {
                if(msgId != null) {
                    FcmManager.getInstance().msgIds.offer(msgId);
                }
                LogUtils.d("receive msg ,but userId is null,maybe not login");
            }
       }catch (Exception e) {
            LogUtils.d("onMessageReceived error:"+e.getMessage());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification the notification payload of the received FCM message.
     */
    private void sendNotification(String openUrlType, String openUrl, RemoteMessage.Notification notification) {
        Intent intent = null ;

        // A "web" type with a non-empty url opens that url. Otherwise the launcher activity is
        // resolved, or an empty intent is used when there is none.
        if(openUrlType.equals("web") && !TextUtils.isEmpty(openUrl)){
            intent = FcmUtils.getOpenUrlIntent(openUrl);
        }else if(FcmUtils.getLauncherActivity(this) == null){
            intent = new Intent();//如果获取不到启动activity路径，activity写空，设置activity启动
        }else{
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(this, FcmUtils.getLauncherActivity(this));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // The request code equals the notification id that notify uses below, because the counter
        // is incremented only there. FLAG_ONE_SHOT lets each tap fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, YZConfig.notificationCount /* Request code: this notification's id */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = "channel_id";
        String title = notification.getTitle();
        // An empty title falls back to the application label.
        if(TextUtils.isEmpty(title)){
            title = getApplicationName();
        }
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(getSmallIconId(this))
                        .setContentTitle(title)
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setFullScreenIntent(null, true);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a NotificationManager, the notification is skipped after an error log.
        if(notificationManager == null) {
            LogUtils.e("NotificationManager is null");
            return ;
        }

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "channel_name",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(channelId);
        }

        try {
            // Post-increment: with a count of 0, this notification uses id 0 (matching request
            // code 0) and the counter becomes 1 for the next one.
            notificationManager.notify(YZConfig.notificationCount++, notificationBuilder.build());
        }catch (Exception e) {
            //解析的icon太大，会出现错误，此时不显示消息
            LogUtils.e("show notification error!!,maybe icon is large："+e.getMessage());
        }
    }

    private String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    private int getSmallIconId(Context context) {
        Resources resources = context.getResources();
        String packName = context.getApplicationInfo().packageName;
        // Prefers a drawable named "push_icon". getIdentifier returns 0 when it is absent, and
        // then the application icon is used.
        int id = resources.getIdentifier("push_icon", "drawable", packName);
        LogUtils.i("icon id :"+id);
        if(id == 0){
            id = context.getApplicationInfo().icon;
        }
        return id;
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        LogUtils.d("refreshedToken:" + refreshedToken);
        // Reported only after FcmManager has a config and a user id; otherwise bindUser reports
        // the token later.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * 用户已初始化时把token上报到后端服务器
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
       if(FcmManager.getInstance().isUserInit()) {
            HttpUtils.sendBindHttp(this, FcmManager.getInstance().mConfig, token, "2", 0);
        }
    }

}
