/*
 * Reads the screen size from the display metrics and converts dp to pixels.
 */
package com.mellerel.bcore.platform.internal.common.tools;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算<br>
 */
public class LayoutUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp转px(四舍五入)
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 5 dp at
        // density 2.75 is 13.75 + 0.5 = 14.25, which gives 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
