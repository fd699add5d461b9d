package com.prilevio.plat.http.request;

import android.content.Context;

import com.prilevio.plat.http.response.CommonStatusResponse;

/**
 * Adds the player's further question (with an optional image URL) to a ticket.
 */
public class CsReplyReAskRequest extends PlatBaseRequest {

    private String token;
    private String tgppid;
    private String content;
    /**
     * A null imgUrl is left out of the form, since fieldValueToMap skips null fields.
     */
    private String imgUrl;

    public CsReplyReAskRequest(Context context, String token, String tgppid, String content, String imgUrl) {
        super(context, "csReplyReAsk.app", CommonStatusResponse.class);
        this.token = token;
        this.tgppid = tgppid;
        this.content = content;
        this.imgUrl = imgUrl;
    }
}
