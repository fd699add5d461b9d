package com.prilevio.plat.support;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.plat.support.callback.RecylerViewItemClickListener;

import java.util.ArrayList;

/**
 * Base of the platform's list adapters: one row per entry of the data list (none while it is
 * unset); subclasses make the rows (getItemViewHolder) and fill them (onEEEBindViewHolder), and
 * tell the item click listener of taps.
 */
public abstract class EEEBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Left unset until setDataList is called. getItemCount reads null as an empty list, so the
     * adapter can be attached before any data arrives.
     */
    private ArrayList dataList;
    private RecylerViewItemClickListener recylerViewItemClickListener;

    /** Made for the list of one fragment of the activity; neither is kept here. */
    public EEEBaseAdapter(Activity activity, Fragment fragment) {
    }

    public abstract ItemViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onEEEBindViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type is made by the subclass; this class handles none itself.
        return getItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onEEEBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows, so nothing is bound while data is missing.
        return dataList == null ? 0 : dataList.size();
    }

    public ArrayList getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList dataList) {
        // The list is kept by reference and no change is announced here. The owner must notify the
        // adapter after setting or changing the list.
        this.dataList = dataList;
    }

    public RecylerViewItemClickListener getRecylerViewItemClickListener() {
        return recylerViewItemClickListener;
    }

    public void setRecylerViewItemClickListener(RecylerViewItemClickListener listener) {
        this.recylerViewItemClickListener = listener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
