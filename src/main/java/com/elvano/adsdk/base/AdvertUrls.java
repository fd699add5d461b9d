/*
 * Holds the report endpoint, a timeout value and the key and function names used to read values
 * from MelleRel's config module.
 */
package com.elvano.adsdk.base;

public class AdvertUrls {
	public static final long TIMEOUT = 5;
	
	
	public static String SURL = "https://comstat-us.adreport.example/reportAdTest";
	/**
	 * 模块名称
	 */
	public static final class config {
		public static final String MODULE_NAME = "config";
		
		public static final String KEY = "key";
		public static final String KEY_EXTEND3 = "extend3";
		
		public static final String FUNC_GET_VALUE = "getValue";
	}
	
}
