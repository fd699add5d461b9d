/*
 * Holder for code, message and data map, fixed by the constructor; it exposes no getters.
 */
package com.elvano.push.bcore.entity;

import java.util.Map;

/**
 * 回调游戏的结果：code、msg、data，转成 json 交给 YZPushListener。
 */
public class BackGameEntity {

    private int code;
    private String msg;
    private Map<String, Object> data;

    public BackGameEntity(int code, String msg, Map<String, Object> data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
