package com.prilevio.plat.support.callback;

/**
 * Asked for the next page when a paging list reaches its end.
 */
public interface OnPagingListener {
    /**
     * Called once per page. PagingListView asks again only after completePaging.
     */
    void onPaging();
}
