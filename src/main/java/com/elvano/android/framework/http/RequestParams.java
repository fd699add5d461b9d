package com.elvano.android.framework.http;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数: 查询串参数按加入顺序拼接, 以"?"开头, 可直接接在URL后<br>
 */
public class RequestParams {

    private final List<String[]> queryStringParams = new ArrayList<>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] param : queryStringParams) {
                sb.append(sb.length() == 0 ? '?' : '&').append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                        .append(param[1] == null ? "" : URLEncoder.encode(param[1], "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
