/*
 * Gson fills ListData from the answer's JSON, so the field names must match the body's keys; the
 * status code and message come from StatusData.
 */
package com.prilevio.plat.http.response;

import com.prilevio.plat.support.cs.bean.CsReplyItemBean;

import java.util.ArrayList;

/**
 * One page of tickets and the number of pages there are.
 */
public class CsReplyListResponse extends BaseResponse<CsReplyListResponse.ListData> {

    public static class ListData extends CommonStatusResponse.StatusData {
        /**
         * Stays 0 when the body lacks this key.
         */
        private int totalPage;
        private ArrayList<CsReplyItemBean> csReplyItemBeans;

        public int getTotalPage() {
            return totalPage;
        }

        public ArrayList<CsReplyItemBean> getCsReplyItemBeans() {
            return csReplyItemBeans;
        }
    }
}
