package com.eee.screenutil;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Reads the cutouts of the activity's display (Android 10 and later) or of its window's insets
 * (Android 9); earlier devices count as having none. The callback runs on the UI thread once the window is laid out, so it may come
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
    public void getNotchInfo(final Activity activity, final NotchScreenCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                NotchScreenInfo info = new NotchScreenInfo();
                DisplayCutout cutout = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    cutout = insets == null ? null : insets.getDisplayCutout();
                }
                if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                    info.hasNotch = true;
                    info.notchRects.addAll(cutout.getBoundingRects());
                }
                callback.onResult(info);
            }
        });
    }
}
