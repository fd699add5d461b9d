/*
 * Sent to getCsQuestionDetail.app and answered as a CsReplyDetailResponse.
 */
package com.prilevio.plat.http.request;

import android.content.Context;

import com.prilevio.plat.http.response.CsReplyDetailResponse;

/**
 * Asks for the thread of one ticket.
 */
public class CsQuestionDetailRequest extends PlatBaseRequest {

    /**
     * fieldValueToMap sends these field names as the parameter names, so renaming a field changes
     * the request; null fields are left out.
     */
    private String token;
    private String tgppid;

    public CsQuestionDetailRequest(Context context, String token, String tgppid) {
        super(context, "getCsQuestionDetail.app", CsReplyDetailResponse.class);
        this.token = token;
        this.tgppid = tgppid;
    }
}
