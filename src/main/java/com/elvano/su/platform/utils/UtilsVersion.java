package com.elvano.su.platform.utils;

/**
 * SU版本信息
 */
public class UtilsVersion {

	/**
	 * 版本号
	 */
	public static final String VERSION = "1.0.5";

}
