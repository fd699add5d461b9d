package com.prilevio.plat.http.response;

/**
 * An answer that only tells how a request went: code "1000" is success; message is for the
 * player.
 */
public class CommonStatusResponse extends BaseResponse<CommonStatusResponse.StatusData> {

    /**
     * Codes are compared as strings; success is exactly "1000".
     */
    public static class StatusData {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
