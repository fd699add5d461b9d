/*
 * Shows ConfigInfoBean entries as a single-choice list of names and, on a click, loads the chosen
 * entry's URL into a WebCommonFragment in the activity's child_fragment container. The isSelect
 * flags on the beans carry the selection: setLimitedItemBeanArrayList selects the first entry, a
 * click moves the selection to the clicked row, and binding turns each flag into the row's
 * selected state. Each click is also reported by name through the analytics helper built in the
 * constructor.
 */
package com.prilevio.plat.support.summary.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.core.base.utils.ResUtil;
import com.prilevio.plat.analytics.PlatGoogleAnalytics;
import com.prilevio.plat.bean.ConfigInfoBean;
import com.prilevio.plat.support.EBaseActivity;
import com.prilevio.plat.support.common.WebCommonFragment;
import com.prilevio.sdk.R;

import java.util.ArrayList;

public class SecNacRecyclerViewAdapter extends RecyclerView.Adapter<SecNacRecyclerViewAdapter.SecNavTextViewHolder> {
    private final EBaseActivity eBaseActivity;
    private final LayoutInflater mLayoutInflater;
    private FragmentManager manager;
    ArrayList<ConfigInfoBean> infoBeanArrayList;
    PlatGoogleAnalytics platGoogleAnalytics;
    public SecNacRecyclerViewAdapter(EBaseActivity eBaseActivity, FragmentManager manager) {
        this.eBaseActivity = eBaseActivity;
        this.mLayoutInflater = LayoutInflater.from(eBaseActivity);
        this.manager = manager;
        this.platGoogleAnalytics = new PlatGoogleAnalytics(eBaseActivity);
    }

    /**
     * In a non-empty list this leaves exactly one entry flagged, the first. The caller's beans are
     * changed in place, a null or empty list is stored as it is, and the caller must refresh the
     * view afterwards.
     */
    public void setLimitedItemBeanArrayList(ArrayList<ConfigInfoBean> infoBeanArrayList) {
        if(null != infoBeanArrayList && !infoBeanArrayList.isEmpty()){
            for(ConfigInfoBean item:infoBeanArrayList){
                item.setIsSelect(0);
            }
            infoBeanArrayList.get(0).setIsSelect(1);
        }
        this.infoBeanArrayList = infoBeanArrayList;
    }

    @Override
    public SecNavTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("efun","onCreateViewHolder");
        return new SecNavTextViewHolder(mLayoutInflater.inflate(R.layout.eee_text_line, parent, false));
    }

    @Override
    public void onBindViewHolder(SecNavTextViewHolder holder, int position) {
        holder.mTextView.setText(infoBeanArrayList.get(position).getName());
        if (infoBeanArrayList == null) return;
        // Both states are set because a recycled holder keeps the selected state of the row it
        // showed before.
        if(infoBeanArrayList.get(position).getIsSelect() == 1){
            holder.itemParentView.setSelected(true);
        }else {
            holder.itemParentView.setSelected(false);
        }
        Log.d("efun","onBindViewHolder position:" + position);
    }

    @Override
    public int getItemCount() {
        Log.d("efun","getItemCount");
        return infoBeanArrayList == null ? 0 : infoBeanArrayList.size();
    }


    public class SecNavTextViewHolder extends RecyclerView.ViewHolder {
         TextView mTextView;
         View itemParentView;

        public SecNavTextViewHolder(final View itemParentView) {
            super(itemParentView);
            this.itemParentView = itemParentView;
            this.mTextView = itemParentView.findViewById(ResUtil.findViewIdByName(eBaseActivity,"eee_text_line_id"));
            itemParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("plat", "getLayoutPosition:" + getLayoutPosition());
                    platGoogleAnalytics.googleTrackerEvent_SUMMARY(infoBeanArrayList.get(getLayoutPosition()).getName());

                    // Moves the single selection to the clicked row; with three rows and a click
                    // on position 2, the flags become 0,0,1, and notifyDataSetChanged redraws all
                    // rows.
                    if(null != infoBeanArrayList){
                        for(ConfigInfoBean item:infoBeanArrayList){
                            item.setIsSelect(0);
                        }
                        infoBeanArrayList.get(getLayoutPosition()).setIsSelect(1);
                        notifyDataSetChanged();
                    }

                    WebCommonFragment webCommonFragment;
                    if(null != infoBeanArrayList){
                        webCommonFragment = new WebCommonFragment(104,infoBeanArrayList.get(getLayoutPosition()).getUrl());
                    }else{
                        webCommonFragment = new WebCommonFragment();
                    }
                    // replace removes whatever fragment is in the container and shows the new one
                    // under the tag "stack". The transaction is not added to the back stack, so
                    // Back does not bring the previous page back. commit() applies the change
                    // asynchronously and throws if the activity has already saved its state.
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(ResUtil.findViewIdByName(eBaseActivity, "child_fragment"), webCommonFragment, "stack");
                    transaction.commit();
                }
            });
        }
    }

}
