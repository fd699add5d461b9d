package com.prilevio.plat.support.callback;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told of a tap on a list row: the adapter, the row's position and the view tapped.
 */
public interface RecylerViewItemClickListener {
    /**
     * position indexes the adapter's data list, as VideoFragmentActivity reads it.
     */
    void onItemClick(RecyclerView.Adapter adapter, int position, View view);
}
