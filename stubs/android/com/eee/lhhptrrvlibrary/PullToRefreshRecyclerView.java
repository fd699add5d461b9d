package com.eee.lhhptrrvlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Stand-in for the pull-to-refresh RecyclerView library that no registry serves.
 * A pull-to-refresh list: a SwipeRefreshLayout around one RecyclerView that asks its
 * PagingableListener for more items once the list shows its last item. After asking, it asks no
 * more until onFinishLoading tells whether there are more items (false turns asking off).
 * Pulling down at the top starts the refresh (setOnRefreshListener); setOnRefreshComplete ends it.
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout {

    public interface PagingableListener {
        void onLoadMoreItems();
    }

    private final RecyclerView recyclerView;
    private PagingableListener pagingableListener;
    private boolean hasMoreItems;
    private boolean loading;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.Adapter<?> adapter = view.getAdapter();
                if (!hasMoreItems || loading || pagingableListener == null || adapter == null
                        || adapter.getItemCount() == 0) {
                    return;
                }
                if (view.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null) {
                    loading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setSwipeEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setPagingableListener(PagingableListener listener) {
        pagingableListener = listener;
    }

    /** Ends the refresh spinner. */
    public void setOnRefreshComplete() {
        setRefreshing(false);
    }

    /**
     * Ends a load: with hasMoreItems the list asks for more again at its end, without it never
     * until told so. needSetSelection moves the list to its last item.
     */
    public void onFinishLoading(boolean hasMoreItems, boolean needSetSelection) {
        this.hasMoreItems = hasMoreItems;
        loading = false;
        if (needSetSelection && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }
}
