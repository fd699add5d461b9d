/*
 * Singleton that builds stats payloads as fresh maps: the common map holds game_id from
 * configuration, and the funnel map adds login_sdk_id on top of it.
 */
package com.mellerel.bcore.platform.internal;

import com.elvano.bcore.module.config.ConfigHandler;
import com.mellerel.bcore.platform.PlatformHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台统计数据<br>
 */
public class PlatformData {

    private static final PlatformData mInstance = new PlatformData();

    public static PlatformData getInstance() {
        return mInstance;
    }

    /**
     * 统计公共数据: game_id(配置yz_game_id)
     */
    public Map<String, Object> getStatsData() {
        Map<String, Object> data = new HashMap<>();
        // An empty string when yz_game_id is not configured.
        data.put("game_id", ConfigHandler.getInstance().getConfigInfo("yz_game_id", ""));
        return data;
    }

    /**
     * 漏斗统计数据: 统计公共数据加登录SDK的id
     */
    public Map<String, Object> getFunnelStatsData() {
        // getStatsData returns a new map on each call, so adding login_sdk_id here leaves later
        // common data unchanged.
        Map<String, Object> data = getStatsData();
        data.put("login_sdk_id", PlatformHandler.getInstance().getLoginSdkId());
        return data;
    }
}
