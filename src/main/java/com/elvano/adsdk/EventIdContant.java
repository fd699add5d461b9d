/*
 * String constants shared by the SDK: a version label that init logs, plus a file name and key.
 */
package com.elvano.adsdk;

public class EventIdContant {
	
    // SDK 版本号
    public static final String SDK_VERSION = "1.1.0";

	public static final String FINGERPRINT_SP_PATH = "collect_sp_name";
	
	public static final String KEY_FINGERPRINT_ID = "fingerprint_id";

}
