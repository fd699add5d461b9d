package com.drabetro.ioe.global;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import standin.StandInServer;

/**
 * The app as every Robolectric test and run starts it (Robolectric takes Test&lt;Application&gt; when
 * present): GameApplication on a device with a network and a battery. The network is the stand-in
 * server (started before the app, so no request goes elsewhere); a device always holds the sticky
 * ACTION_BATTERY_CHANGED broadcast (ReportSDK.init reads it), Robolectric's device has none.
 */
public class TestGameApplication extends GameApplication {

    @Override
    protected void attachBaseContext(Context base) {
        StandInServer.start();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Sent before super.onCreate so the broadcast is already there when ReportSDK.init reads
        // it. Level 80 of scale 100 is 80%, and temperature is in tenths of a degree, so 300 is
        // 30.0 °C.
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        super.onCreate();
    }
}
