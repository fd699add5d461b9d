package com.prilevio.plat.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.prilevio.plat.support.callback.OnPagingListener;

/**
 * A ListView that asks its listener for the next page when its last row comes into view, while
 * paging is enabled and no page is already on its way; completePaging ends that wait.
 */
public class PagingListView extends ListView implements AbsListView.OnScrollListener {

    private OnPagingListener pagingListener;
    /**
     * False until setEnable(true), so a new list never pages on its own.
     */
    private boolean enable;
    /**
     * True from a page request until completePaging. This stops repeated requests while the list
     * keeps scrolling at its end.
     */
    private boolean paging;

    public PagingListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOnPagingListener(OnPagingListener listener) {
        this.pagingListener = listener;
    }

    /**
     * Must be called after every page, whether it loaded or not. Otherwise paging stops for good.
     */
    public void completePaging() {
        paging = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount > 0 keeps an empty list from asking. For example, 10 rows visible from
        // row 10 of 20 gives 10 + 10 >= 20, which meets the end test.
        if (enable && !paging && pagingListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before calling the listener, so scroll events during the call do not request
            // again. A completePaging made inside the call still clears it.
            paging = true;
            pagingListener.onPaging();
        }
    }
}
