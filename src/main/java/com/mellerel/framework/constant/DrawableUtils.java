/*
 * Looks up drawables by resource name and builds StateListDrawables for buttons from up to four
 * state images.
 */
package com.mellerel.framework.constant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 图片与选择器<br>
 */
public class DrawableUtils {

    /**
     * 按名字取drawable资源
     *
     * @return 没有该资源时为null
     */
    public static Drawable getMelleRelIcon(Context context, String name) {
        // getIdentifier returns 0 when the app package has no drawable by that name.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getDrawable with a theme needs API 21 or later.
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    /**
     * 选择器: 普通/选中
     */
    public static Drawable newSelector(Drawable normal, Drawable selected) {
        return newSelector(normal, selected, null, null);
    }

    /**
     * 选择器: 普通/选中/按下/不可用, null的状态不加
     */
    public static Drawable newSelector(Drawable normal, Drawable selected, Drawable pressed, Drawable unable) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable picks the first state that matches, so disabled wins over pressed and
        // pressed over selected.
        if (unable != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, unable);
        }
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        // An empty state set matches anything, so normal goes last as the fallback.
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
