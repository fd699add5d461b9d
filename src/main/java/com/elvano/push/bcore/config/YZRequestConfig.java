/*
 * Plain holder for the game's appid, appkey, gameid and result listener, filled through setters
 * and passed to YZPushManager.init.
 */
package com.elvano.push.bcore.config;

import com.elvano.push.bcore.listener.YZPushListener;

/**
 * 游戏传入的推送参数：appid、appkey、gameid 和结果回调。
 */
public class YZRequestConfig {

    private String appid;
    private String appkey;
    private String gameid;
    private YZPushListener mListener;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public YZPushListener getListener() {
        return mListener;
    }

    /**
     * The setter is named setmListener while the getter is getListener, so callers must use that
     * exact name.
     */
    public void setmListener(YZPushListener listener) {
        this.mListener = listener;
    }
}
