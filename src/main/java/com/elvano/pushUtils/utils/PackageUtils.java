/*
 * Reads the app's own manifest data through PackageManager: string meta-data under the
 * application, and the versionCode. Both look up the calling package and answer null or 0 when the
 * lookup fails, instead of throwing.
 */
package com.elvano.pushUtils.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息：application 的 meta-data、版本号。
 */
public class PackageUtils {

    /**
     * @return application 里 name 对应的 meta-data，没有时为 null
     */
    public static String getApplicationStrMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString also gives null when the meta-data value under that name is not a
            // string.
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // 0 also comes back when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
