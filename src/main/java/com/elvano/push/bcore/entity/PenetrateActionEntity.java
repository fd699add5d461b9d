package com.elvano.push.bcore.entity;

/**
 * 推送消息的 action：type 为 web 时打开 url。
 */
public class PenetrateActionEntity {

    /**
     * Both are null when absent from the JSON. There are no setters.
     */
    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
