/*
 * Gates the analysis module's logcat output behind two static flags. v and d print only when
 * allowDebug is set; i, e and w print only when allowLog is set. Each prefixes the tag with
 * "analysis: " and substitutes a placeholder for a null message. Both flags start false, and
 * initAdLog turns both on when the control provider's bcore_log column contains "all".
 */
package com.elvano.analysis;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class AnalysisLog {
	private static String logTag = "analysis";
	/**
	 * Public and mutable, so callers can also set these directly.
	 */
	public static boolean allowDebug = false;
	public static boolean allowLog = false;
	
	public static void v(String tag, String msg) {
		if (!allowDebug) {
			return;
		}
		Log.v(logTag + ": " + tag, msg == null ? "msg is empty" : msg);
	}
	
	public static void d(String tag, String msg) {
		if (!allowDebug) {
			return;
		}
		Log.d(logTag + ": " + tag, msg == null ? "msg is empty" : msg);
	}
	
	public static void i(String tag, String msg) {
		if (!allowLog) {
			return;
		}
		Log.i(logTag + ": " + tag, msg == null ? "msg is empty" : msg);
	}
	
	public static void e(String tag, String msg) {
		if (!allowLog) {
			return;
		}
		Log.e(logTag + ": " + tag, msg == null ? "msg is empty" : msg);
	}
	
	public static void w(String tag, String msg) {
		if (!allowLog) {
			return;
		}
		Log.w(logTag + ": " + tag, msg == null ? "msg is empty" : msg);
	}
	
	
	/**
	 * 判断是否打开调试日志
	 */
	private static final String PROVIDER_URI = "content://com.elvano.bcore.control/info/1";
	private static final String PROVIDER_COL = "bcore_log";
	
	/**
	 * Uses android.util.Log directly, so these messages appear even while both flags are still
	 * false.
	 */
	public static void initAdLog(Context ctx) {
		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(Uri.parse(PROVIDER_URI), null,null, null, null);
		} catch (Exception e) {
			Log.w("analysis 读取外部控制数据", "init client log Exception: " + e.toString());
		}
		
		// Only the first row is read. The cursor is closed on every path where one was returned.
		if (cursor != null && cursor.getCount() > 0) {
			String info = null;
			if (cursor.moveToNext()) {
				info = cursor.getString(cursor.getColumnIndex(PROVIDER_COL));
			}
			cursor.close();
			
			Log.i("analysis initAdLog", "ad logcontrol info: " + info);
			
			if (TextUtils.isEmpty(info)) {
				return;
			}
			
			// The flags are only raised here, never cleared; a value without "all" leaves them as
			// they were.
			if (info.contains("all")) {
				Log.i("analysis initAdLog", "打开调试日志");
				allowLog = true;
				allowDebug = true;
			}
		
		} else if (cursor != null) {
			cursor.close();
		}
	}
}
