package com.elvano.bcore.base;

/**
 * 网络请求设置<br>
 */
public class BCoreHttp {

    /**
     * 请求超时(毫秒), BCoreUrls按国内外设置
     */
    public static int mTimeout = 5 * 1000;
}
