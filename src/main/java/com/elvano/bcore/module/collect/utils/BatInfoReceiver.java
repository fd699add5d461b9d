/*
 * Turns each battery broadcast into a JSON string of level, scale, status, plugged, temperature
 * and voltage, and stores it through DeviceInfoUtil.setBattery, replacing the previous value.
 */
package com.elvano.bcore.module.collect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电池广播: 把电量、状态、温度等存入DeviceInfoUtil, 上报时作为battery_info<br>
 */
public class BatInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject battery = new JSONObject();
        try {
            // Any extra the intent lacks is stored as -1. Level is relative to scale: level 45
            // with scale 100 means 45%, and both are kept raw.
            battery.put("level", intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
            battery.put("scale", intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
            battery.put("status", intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1));
            battery.put("plugged", intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
            battery.put("temperature", intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
            battery.put("voltage", intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
        } catch (JSONException e) {
            // On a JSON error nothing is stored, so the previous battery string stays.
            return;
        }
        DeviceInfoUtil.setBattery(battery.toString());
    }
}
