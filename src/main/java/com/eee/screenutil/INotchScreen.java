package com.eee.screenutil;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the screen's cutouts (notches) for an activity and hands them to a callback.
 */
public interface INotchScreen {

    void getNotchInfo(Activity activity, NotchScreenCallback callback);

    /** Whether the screen has a cutout, and where (screen pixels). */
    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects = new ArrayList<>();
    }

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }
}
