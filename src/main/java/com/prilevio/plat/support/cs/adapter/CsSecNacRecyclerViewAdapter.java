/*
 * Shows a selectable secondary navigation list of ConfigInfoBean entries and opens the URL of the
 * tapped entry in a web fragment. Selection lives in each bean's isSelect flag, which the setter,
 * the bind step and the click handler all read or write. The setter marks the first entry
 * selected, and binding turns the flag into the row's selected state. A tap sends an analytics
 * event with the entry's name, moves the flag to that entry, rebinds every row, and replaces the
 * content of the "child_fragment" container with a WebCommonFragment for the entry's URL.
 */
package com.prilevio.plat.support.cs.adapter;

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

public class CsSecNacRecyclerViewAdapter extends RecyclerView.Adapter<CsSecNacRecyclerViewAdapter.CsSecNavTextViewHolder> {

    ArrayList<ConfigInfoBean> infoBeanArrayList;
    private final LayoutInflater mLayoutInflater;
    private FragmentManager manager;
    private final EBaseActivity eBaseActivity;
    PlatGoogleAnalytics platGoogleAnalytics;

    public CsSecNacRecyclerViewAdapter(EBaseActivity eBaseActivity, FragmentManager manager) {
        this.eBaseActivity = eBaseActivity;
        this.mLayoutInflater = LayoutInflater.from(eBaseActivity);
        this.manager = manager;
        platGoogleAnalytics = new PlatGoogleAnalytics(eBaseActivity);
    }

    /**
     * Does not notify the adapter itself, so set the list before the adapter is attached or call a
     * notify method afterwards.
     */
    public void setLimitedItemBeanArrayList(ArrayList<ConfigInfoBean> infoBeanArrayList) {
        // A null or empty list is stored as given; getItemCount then reports 0 rows.
        if (infoBeanArrayList != null && !infoBeanArrayList.isEmpty()){
            for(ConfigInfoBean item : infoBeanArrayList){
                item.setIsSelect(0);
            }
            // Leaves exactly one flag set: with three entries the flags become 1, 0, 0.
            infoBeanArrayList.get(0).setIsSelect(1);
        }
        this.infoBeanArrayList = infoBeanArrayList;
    }

    @Override
    public CsSecNavTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("efun","onCreateViewHolder");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new CsSecNavTextViewHolder(mLayoutInflater.inflate(R.layout.eee_text_line, parent, false));
    }

    @Override
    public void onBindViewHolder(CsSecNavTextViewHolder holder, final int position) {
        holder.mTextView.setText(infoBeanArrayList.get(position).getName());
        if(infoBeanArrayList == null) return;
        // Only a flag of 1 counts as selected; every row is set either way, because a recycled row
        // may still carry the previous row's state.
        if(infoBeanArrayList.get(position).getIsSelect() == 1) {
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


    /**
     * Inner, not static, so the click handler can reach the adapter's list, analytics object and
     * fragment manager.
     */
    public class CsSecNavTextViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        View itemParentView;

        public CsSecNavTextViewHolder(View itemView) {
            super(itemView);
            itemParentView = itemView;
            mTextView = itemView.findViewById(R.id.eee_text_line_id);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("plat","getLayoutPosition:" + getLayoutPosition());

                    /**
                     * Google Analytics
                     * 記錄常見問題
                     *
                     */
                    platGoogleAnalytics.googleTrackerEvent_COMMON_PROBLEM(infoBeanArrayList.get(getLayoutPosition()).getName());

                    if(infoBeanArrayList != null) {
                        // Clearing every flag before setting the tapped one keeps the selection
                        // single; notifyDataSetChanged rebinds all rows so the old highlight goes
                        // away.
                        for(ConfigInfoBean item : infoBeanArrayList){
                            item.setIsSelect(0);
                        }
                        infoBeanArrayList.get(getLayoutPosition()).setIsSelect(1);
                        notifyDataSetChanged();
                    }
                    WebCommonFragment webCommonFragment;
                    if(infoBeanArrayList != null) {
                        webCommonFragment = new WebCommonFragment(102,infoBeanArrayList.get(getLayoutPosition()).getUrl());
                    }else {
                        webCommonFragment = new WebCommonFragment();
                    }
                    // addToBackStack is not called, so Back does not restore the previous page,
                    // and commit runs the swap asynchronously.
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(ResUtil.findViewIdByName(eBaseActivity,"child_fragment"), webCommonFragment,"stack");
                    transaction.commit();

                }
            });
        }


    }
}
