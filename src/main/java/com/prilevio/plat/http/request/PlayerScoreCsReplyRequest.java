package com.prilevio.plat.http.request;

import android.content.Context;

import com.prilevio.plat.http.response.CommonStatusResponse;

/**
 * Sends the player's grade (stars as a string, with a remark) of a ticket's cs reply.
 */
public class PlayerScoreCsReplyRequest extends PlatBaseRequest {

    private String token;
    private String tgppid;
    /**
     * The grade as a string, e.g. 4 stars as "4".
     */
    private String score;
    private String content;

    public PlayerScoreCsReplyRequest(Context context, String token, String tgppid, String score, String content) {
        super(context, "playerScoreCsReply.app", CommonStatusResponse.class);
        this.token = token;
        this.tgppid = tgppid;
        this.score = score;
        this.content = content;
    }
}
