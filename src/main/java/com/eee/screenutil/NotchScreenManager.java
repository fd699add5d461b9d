package com.eee.screenutil;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Reads the cutouts from the activity window's insets (Android 9 and later; earlier devices count
 * as having none). The callback runs on the UI thread once the window is laid out, so it may come
 * after getNotchInfo returns.
 */
public class NotchScreenManager implements INotchScreen {

    private static NotchScreenManager instance;

    public static synchronized NotchScreenManager getInstance() {
        if (instance == null) {
            instance = new NotchScreenManager();
        }
        return instance;
    }

    @Override
    public void getNotchInfo(Activity activity, final NotchScreenCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                NotchScreenInfo info = new NotchScreenInfo();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                        info.hasNotch = true;
                        info.notchRects.addAll(cutout.getBoundingRects());
                    }
                }
                callback.onResult(info);
            }
        });
    }
}
