/*
 * Helpers for where a push notification leads: a VIEW intent for a URL, starting that intent from
 * an activity, and the class of the app's launch activity, resolved through the package manager.
 */
package com.elvano.push.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


/**
 * 推送通知的跳转：打开网页、找启动页。
 */
public class FcmUtils {

    public static Intent getOpenUrlIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the intent be started from a context that is not an activity, such as a
        // service or receiver; openUrl reuses the same intent from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(getOpenUrlIntent(url));
    }

    /**
     * @return 应用的启动 Activity，找不到时为 null
     */
    public static Class<?> getLauncherActivity(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Null results when the package has no launcher entry, when the launch intent names no
        // component, or when Class.forName cannot load the class, so callers must check for null.
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
