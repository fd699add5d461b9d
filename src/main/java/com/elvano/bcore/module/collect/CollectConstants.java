/*
 * Holds the fixed values of the collect module: its name and version, two request-type codes
 * passed to the HTTP layer, a mainland and an overseas endpoint for each of the token, report and
 * device-id calls, and the labels attached to failures sent to error monitoring.
 */
package com.elvano.bcore.module.collect;

public class CollectConstants {
    /**
     * 模块版本号
     */
    public static final String MODULE_VERSION = "1.0.8";

    /**
     * 模块名字
     */
    public static final String MODULE_NAME = "collectsdk";

    /**
     * Passed as the first argument of the report post, while TYPE_GETID goes with the device-id
     * post.
     */
    public static final int TYPE_REPORT = 1;
    public static final int TYPE_GETID = 2;

    //国内 //get_token
    public final static String GET_TOKEN_CHINA = "https://saas-api.collect-cn.example/api/get-token/report_device_info";
    //国外
    public final static String GET_TOKEN_FOREIGN = "https://saas-api.collect-global.example/api/get-token/report_device_info";

    //国内 //采集上报
    public final static String REPORT_INFO_CHINA = "https://saas-api.collect-cn.example/api/report/report_device_info";
    //国外
    public final static String REPORT_INFO_FOREIGN = "https://saas-api.collect-global.example/api/report/report_device_info";

    //国内 // 获取设备指纹ID
    public final static String GET_DEVICE_ID_CHINA = "https://saas-api.collect-cn.example/api/get-device-id/report_device_info";
    //国外
    public final static String GET_DEVICE_ID_FOREIGN = "https://saas-api.collect-global.example/api/get-device-id/report_device_info";


    //错误监控type――显示名称
    public static final String COLLECT_GET_TOKEN = "Collect-get-token";
    /**
     * Each label marks which of the three calls failed when CollectHttp.reportLog is called.
     */
    public static final String COLLECT_REPORT = "Collect-report";

    public static final String COLLECT_GET_DEVICE_ID = "Collect-get-device-id";

}
