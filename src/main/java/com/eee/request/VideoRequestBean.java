package com.eee.request;

import com.prilevio.plat.http.request.PlatBaseRequest;

/**
 * The video list request: posted to its request url with the platform's form parameters and
 * currentPage, which counts the videos already received (0 asks for the list from its start).
 */
public class VideoRequestBean extends PlatBaseRequest {

    private transient String requestUrl;
    private int currentPage;

    public VideoRequestBean() {
        super(null);
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /** Moves past the count videos just received. */
    public void increasePage(int count) {
        currentPage += count;
    }
}
