package com.prilevio.plat.http.response;

import com.prilevio.plat.support.cs.bean.ReplyDetail;

import java.util.ArrayList;

/**
 * A ticket's thread (mDetails, oldest first) and whether the player has graded it already.
 */
public class CsReplyDetailResponse extends BaseResponse<CsReplyDetailResponse.DetailData> {

    /**
     * Extends StatusData, so code and message come from the same JSON object as the thread.
     */
    public static class DetailData extends CommonStatusResponse.StatusData {
        private boolean hasScore;
        /**
         * Gson fills fields by name, so the JSON key must be mDetails.
         */
        private ArrayList<ReplyDetail> mDetails;

        public boolean isHasScore() {
            return hasScore;
        }

        public ArrayList<ReplyDetail> getmDetails() {
            return mDetails;
        }
    }
}
