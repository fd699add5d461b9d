package com.core.base.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name at runtime, for code that names its layouts, views,
 * strings, styles and animations instead of using R. A name that is not found gives 0 (or "" for
 * a string).
 */
public class ResUtil {

    public static int findLayoutIdByName(Context context, String name) {
        return findIdByName(context, name, "layout");
    }

    public static int findViewIdByName(Context context, String name) {
        return findIdByName(context, name, "id");
    }

    public static int findStyleIdByName(Context context, String name) {
        return findIdByName(context, name, "style");
    }

    public static int findAnimIdByName(Context context, String name) {
        return findIdByName(context, name, "anim");
    }

    public static String findStringByName(Context context, String name) {
        int id = findIdByName(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    private static int findIdByName(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
