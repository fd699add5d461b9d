/*
 * Solid-color background whose 5 dp corner radius is converted to pixels for the given context's
 * density.
 */
package com.mellerel.framework.constant;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.mellerel.bcore.platform.internal.common.tools.LayoutUtils;

/**
 * 纯色圆角背景<br>
 */
public class RoundCorner extends GradientDrawable {

    public RoundCorner(Context context, int color) {
        setColor(color);
        setCornerRadius(LayoutUtils.dip2px(context, 5));
    }
}
