package com.prinodor.qm.security_messenger_core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Helper class for the Security service.
 */
public final class SecurityServiceHelper {
    /**
     * Creates an intent to bind to the Security service.
     *
     * @param context application context
     * @return An intent to bind to the service.
     * May be {@code null} if the Security service package is not installed on the device.
     */
    public static Intent createIntentToBindService(Context context) {
        // Returns null instead of an intent when the server package is absent, so callers must
        // check before binding.
        if (!isSecurityServicePackageInstalled(context)) {
            return null;
        }
        return createIntentForServiceInternal();
    }

    /**
     * Creates a service intent for binding to the Security service.
     *
     * @return An intent for binding to the service.
     */
    static Intent createIntentForServiceInternal() {
        // The action plus an explicit package makes this an explicit intent, which bindService
        // requires on newer Android versions.
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.prinodor.qm.aidl.security");
        serviceIntent.setPackage("com.prinodor.qm.security_messenger_server");
        return serviceIntent;
    }

    /**
     * Checks to see if the Security service package is installed on the device.
     *
     * @param context application context
     * @return {@code true} if the Security service package is installed on the device.
     * @throws NullPointerException if {@code context} is {@code null}.
     */
    public static boolean isSecurityServicePackageInstalled(Context context) {
        // Explicit check so a null context fails with a clear message rather than inside
        // getPackageManager.
        if (context == null) {
            throw new NullPointerException("Must provide a valid Android context.");
        }

        Intent serviceIntent = new Intent();
        // Installation is probed through a specific service component, while binding uses the
        // action and package; both must stay in step with the server manifest.
        ComponentName serviceComponentName = new ComponentName("com.prinodor.qm.security_messenger_server", "com.prinodor.qm.security_messenger_server.service.FloatingButtonService");
        serviceIntent.setComponent(serviceComponentName);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> serviceInfos = packageManager.queryIntentServices(serviceIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // An empty result means the component does not resolve, which is treated as not installed.
        return serviceInfos.size() > 0;
    }
}
