package com.prilevio.plat.http.request;

import android.content.Context;

import com.prilevio.plat.http.response.CsReplyListResponse;

/**
 * Asks for one page of the player's tickets: replyType 0 for those cs has answered (new replies),
 * 1 for solved ones (old replies); page counts from 0.
 */
public class CsNewOrOldReplyRequest extends PlatBaseRequest {

    /**
     * Field names are sent as the form parameter names, so renaming a field changes the request.
     */
    private String token;
    private int page;
    private int pageSize;
    private int replyType;

    public CsNewOrOldReplyRequest(Context context, String token, int page, int pageSize, int replyType) {
        // page 0 is the first page; 0 and 1 are the only replyType values described.
        super(context, "getCsReplyList.app", CsReplyListResponse.class);
        this.token = token;
        this.page = page;
        this.pageSize = pageSize;
        this.replyType = replyType;
    }
}
