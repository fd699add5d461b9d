/*
 * Receives the outcome of a CollectHttp request as one JSON object.
 */
package com.elvano.bcore.module.collect.utils;

import org.json.JSONObject;

/**
 * 采集请求的回调: 服务器返回的JSON(请求失败时只有code)<br>
 */
public interface CollectCallBack {

    void callBack(JSONObject rt);
}
