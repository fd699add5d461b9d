/*
 * Builds the parameter map for event reports and decides whether report logging is switched on.
 * Two static checks can set AdvertHttp.logSwitch: one reads the extend3 config value through
 * MelleRel, the other reads a bcore_log column from a content provider. toMapParams packs the
 * event fields into a JSON string and adds the platform, a device description, the package name
 * and a random number. The package name is fetched through MelleRel the first time a call finds it
 * unset, and is then shared by every later call.
 */
package com.elvano.adsdk.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mellerel.openapi.MelleRel;
import com.elvano.adsdk.util.AdLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertLogInfo {
	private static AdvertLogInfo instance;
	private static String packageName;
	/**
	 * Drawn once, in the range 0 to 99, when the singleton is first created, so every report from
	 * one process carries the same number.
	 */
	private static int randomNum;
	
	public static AdvertLogInfo getInstance() {
		if (instance == null) {
			instance = new AdvertLogInfo();
			randomNum = (new Random()).nextInt(100);
		}
		
		return instance;
	}
	
	public static void initLogSwitch(Activity act) {
		String value = "";
		Map<String, String> parms = new HashMap();
		parms.put(AdvertUrls.config.KEY, AdvertUrls.config.KEY_EXTEND3);
		// The config value may hold several fields separated by '|'; only the first field is
		// compared below.
		value = MelleRel.invokeString(AdvertUrls.config.MODULE_NAME, AdvertUrls.config.FUNC_GET_VALUE, parms);
		String code = "";
		// Example: "adDebug|x" splits into ["adDebug","x"], so code becomes "adDebug". A value
		// with no '|' is used whole.
		if (value != null && !value.equals("") && value.contains("|")) {
			String[] vs = value.split("\\|");
			if (vs != null && vs.length >= 1) {
				code = vs[0];
			}
		} else {
			code = value;
		}
		
		// Only the exact text adDebug turns the switch on, and nothing here ever sets it back to
		// false.
		if (code != null && !value.equals("") && code.equals("adDebug")) {
			AdLog.i("LogTool", "开启日志上传");
			AdvertHttp.logSwitch = true;
		}
	}
	
	
	/**
	 * 判断是否允许log上传
	 */
	private static final String PROVIDER_URI = "content://com.elvano.bcore.control/info/1";
	private static final String PROVIDER_COL = "bcore_log";
	/**
	 * Reads a fixed content URI and enables report logging when the first row's bcore_log column
	 * contains "all" anywhere, for example "all" or "debug,all". A failing query is logged and
	 * treated like a missing provider. An empty or null column leaves the switch unchanged.
	 */
	public static void initAdLog(Context ctx) {
		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(Uri.parse(PROVIDER_URI), null,null, null, null);
		} catch (Exception e) {
			AdLog.w("读取外部控制数据", "init client log Exception: " + e.toString());
		}
		
		if (cursor != null && cursor.getCount() > 0) {
			String info = null;
			if (cursor.moveToNext()) {
				info = cursor.getString(cursor.getColumnIndex(PROVIDER_COL));
			}
			// The cursor is closed before the value is checked, so the early return below still
			// releases it.
			cursor.close();
			
			AdLog.i("initAdLog", "ad logcontrol info: " + info);
			
			if (TextUtils.isEmpty(info)) {
				return;
			}
			
			if (info.contains("all")) {
				AdLog.i("initAdLog", "开启日志上传");
				AdvertHttp.logSwitch = true;
			}
		
		} else if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * The result goes into a static field, so every instance and caller sees the same lookup.
	 */
	private void getPackage() {
		Map<String, String> parms = new HashMap();
		parms.put(AdvertUrls.config.KEY, "packagename");
		packageName = MelleRel.invokeString(AdvertUrls.config.MODULE_NAME, AdvertUrls.config.FUNC_GET_VALUE, parms);
	}
	
	/**
	 * platform is stored as given, while null event fields become empty strings in the JSON.
	 * Example: ("Facebook","e1",null,"5") gives data
	 * {"eventId":"e1","eventName":"","eventValue":"5"}.
	 */
	public Map<String, String> toMapParams(String platform, String eventId, String eventName, String eventValue) {
		Map<String, String> data;
		JSONObject params = new JSONObject();
		
		try {
			params.put("eventId", eventId == null ? "" : eventId);
			params.put("eventName", eventName == null ? "" : eventName);
			params.put("eventValue", eventValue == null ? "" : eventValue);
		} catch (JSONException e) {
			AdLog.i("error", "json拼接错误");
			e.printStackTrace();
		}
		// While the lookup keeps returning null or empty, it is retried on every call.
		if (packageName == null || packageName.equals("")) {
			getPackage();
		}
		
		data = new HashMap<String, String>();
		data.put("plantform", platform);
		// Builds one comma-separated string of label:value pairs from android.os.Build fields,
		// followed by randomNum.
		data.put("deviceid", "手机品牌" + ":" + android.os.Build.BRAND + "," + 
				"设备制造商" + ":" + android.os.Build.MANUFACTURER + "," + 
				"型号" + ":" + android.os.Build.MODEL + "," + 
				"Serial_ID" + ":" + android.os.Build.SERIAL + "," + 
				"版本号" + ":" + android.os.Build.DISPLAY + "," + 
				"随机数" + ":" + randomNum);
		data.put("package", packageName);
		data.put("device", "1");
		data.put("data", params.toString());
		
		return data;
	}
	
}
