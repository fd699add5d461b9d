/*
 * Has no setters, so values come from parsing JSON, as in SimpleHttpCallback.
 */
package com.elvano.push.bcore.entity;

/**
 * 推送后端的应答：status 为 1 表示成功，msg 为说明。
 */
public class HttpBaseResEntity {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
