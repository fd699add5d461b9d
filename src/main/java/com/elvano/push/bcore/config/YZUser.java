/*
 * Mutable holder for the logged-in user's osdk user id and push language; both stay null until
 * set.
 */
package com.elvano.push.bcore.config;

/**
 * 当前用户：登录后的 osdk_user_id 和推送语言。
 */
public class YZUser {

    private String osdkUserId;
    private String lang;

    public String getOsdkUserId() {
        return osdkUserId;
    }

    public void setOsdkUserId(String osdkUserId) {
        this.osdkUserId = osdkUserId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
