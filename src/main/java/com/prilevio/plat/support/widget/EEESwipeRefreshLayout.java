/*
 * Adds no behaviour: both constructors pass straight to PullToRefreshRecyclerView, one for code
 * and the AttributeSet one for layout inflation.
 */
package com.prilevio.plat.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.eee.lhhptrrvlibrary.PullToRefreshRecyclerView;

/**
 * The platform's pull-to-refresh list, as its layouts name it.
 */
public class EEESwipeRefreshLayout extends PullToRefreshRecyclerView {

    public EEESwipeRefreshLayout(Context context) {
        super(context);
    }

    public EEESwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
