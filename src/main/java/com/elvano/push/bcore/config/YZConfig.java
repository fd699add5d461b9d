package com.elvano.push.bcore.config;

/**
 * 推送公共配置。
 */
public class YZConfig {

    /** 下一条通知的id，每显示一条加一 */
    public static int notificationCount = 0;
}
