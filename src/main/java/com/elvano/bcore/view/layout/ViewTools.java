/*
 * Returns the shorter screen side in pixels, e.g. 1080 for both a 1080x2340 portrait display and a
 * 2340x1080 landscape one.
 */
package com.elvano.bcore.view.layout;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 布局尺寸工具<br>
 */
public class ViewTools {

    /**
     * 布局宽度: 屏幕较短的一边(竖屏为宽, 横屏为高)
     */
    public static int getLayoutWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
}
