/*
 * Shows a list of LimitedItemBean entries as a clickable navigation column, one row per entry with
 * its activity name, and highlights the row whose isSelect flag is 1. setLimitedItemBeanArrayList
 * marks the first entry as selected before it stores the list. Binding reads that flag, and a row
 * click passes the row's position and view to the listener set through setItemOnClickListener,
 * then redraws every row.
 */
package com.prilevio.plat.support.summary.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.core.base.utils.ResUtil;
import com.prilevio.plat.support.EBaseActivity;
import com.prilevio.plat.support.summary.bean.LimitedItemBean;
import com.prilevio.sdk.R;

import java.util.ArrayList;

public class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> {
    private final EBaseActivity eBaseActivity;
    private final LayoutInflater mLayoutInflater;
    ArrayList<LimitedItemBean> limitedItemBeanArrayList;
    EBaseActivity.ItemOnClickListener itemOnClickListener;
    private FragmentManager manager;
    private LinearLayout secNavViewLayout;

    public void setItemOnClickListener(EBaseActivity.ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    public NormalRecyclerViewAdapter(EBaseActivity eBaseActivity, FragmentManager manager) {
        this.eBaseActivity = eBaseActivity;
        this.mLayoutInflater = LayoutInflater.from(eBaseActivity);
        this.manager = manager;
    }

    /**
     * Resets each entry's isSelect to 0 and sets the first entry to 1, changing the caller's beans
     * in place; for example, flags 1,0,1 become 1,0,0. A null or empty list is stored unchanged.
     * The adapter is not notified here, so the caller refreshes the RecyclerView after setting the
     * list.
     */
    public void setLimitedItemBeanArrayList(ArrayList<LimitedItemBean> limitedItemBeanArrayList) {
        if(null != limitedItemBeanArrayList && !limitedItemBeanArrayList.isEmpty()){
            for(LimitedItemBean limitedItemBean:limitedItemBeanArrayList){
                limitedItemBean.setIsSelect(0);
            }
            limitedItemBeanArrayList.get(0).setIsSelect(1);
        }
        this.limitedItemBeanArrayList = limitedItemBeanArrayList;
    }

    @Override
    public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("efun","onCreateViewHolder");
        return new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.efun_pd_summary_nav_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NormalTextViewHolder holder, int position) {
        holder.mTextView.setText(limitedItemBeanArrayList.get(position).getActivityName());
        if (limitedItemBeanArrayList == null) return;
        // Both branches are needed because holders are recycled: a view last bound to the selected
        // row would otherwise keep its highlight. Any flag other than 1 counts as unselected.
        if(limitedItemBeanArrayList.get(position).getIsSelect() == 1){
            holder.itemParentView.setSelected(true);
        }else {
            holder.itemParentView.setSelected(false);
        }
        Log.d("efun","onBindViewHolder position:" + position);
    }

    @Override
    public int getItemCount() {
        Log.d("efun","getItemCount");
        return limitedItemBeanArrayList == null ? 0 : limitedItemBeanArrayList.size();
    }


    /**
     * The holder is non-static so that each one can reach the adapter's activity, its listener and
     * notifyDataSetChanged.
     */
    public class NormalTextViewHolder extends RecyclerView.ViewHolder {
         TextView mTextView;
         View itemParentView;

        public NormalTextViewHolder(final View itemView) {
            super(itemView);
            this.itemParentView = itemView;
            this.mTextView = itemView.findViewById(ResUtil.findViewIdByName(eBaseActivity,"summary_nav_title"));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("plat", "getLayoutPosition:" + getLayoutPosition());
                    if(null != itemOnClickListener){
                        itemOnClickListener.itemOnClick(getLayoutPosition(),itemView);
                    }
                    // This runs even when no listener is set, and it rebinds all rows so that
                    // selection flags changed since the last bind are redrawn.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setSecNavRecyclerView(LinearLayout secNavRecyclerView){
        this.secNavViewLayout = secNavRecyclerView;
    }

}
