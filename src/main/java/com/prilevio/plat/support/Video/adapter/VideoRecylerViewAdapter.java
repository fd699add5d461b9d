/*
 * Shows a list of ConfigInfoBean categories as text rows, marking one as selected through each
 * bean's isSelect flag (1 means selected). setInfoBeanArrayList clears every flag and selects the
 * first entry. A row click moves the flag to that row, tells the registered listener, and redraws
 * every row so that the selected state on screen follows the flags. The view holder reads the
 * adapter's list and listener directly, so both are shared across all rows.
 */
package com.prilevio.plat.support.Video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.plat.bean.ConfigInfoBean;
import com.prilevio.plat.support.EBaseActivity;
import com.prilevio.plat.support.callback.RecylerViewItemClickListener;
import com.prilevio.sdk.R;

import java.util.ArrayList;

/**
 * 数据源 分类数据源
 * */
public class VideoRecylerViewAdapter extends RecyclerView.Adapter<VideoRecylerViewAdapter.VideoRecylerViewHolder> {
    private final EBaseActivity eBaseActivity;
    private final LayoutInflater mLayoutInflater;
    /**
     * The list is kept by reference and its beans' flags are changed in place, so the caller's
     * objects see every selection change.
     */
    private ArrayList<ConfigInfoBean> infoBeanArrayList ;
    private RecylerViewItemClickListener recylerViewItemClickListener ;
    private FragmentManager manager;
    public VideoRecylerViewAdapter(EBaseActivity context, FragmentManager manager){
        this.eBaseActivity = context;
        mLayoutInflater = LayoutInflater.from(eBaseActivity);
        this.manager = manager;
    }

    @Override
    public VideoRecylerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new VideoRecylerViewHolder(mLayoutInflater.inflate(R.layout.eee_text_line_video,parent,false));
    }
    /**
     * Clears every flag, then selects index 0; a list whose second item was selected, for example,
     * ends as flags [1, 0, 0]. A null list is stored as is and gives zero rows.
     */
    public void setInfoBeanArrayList(ArrayList<ConfigInfoBean> list){
        if(list!=null) {
            for (ConfigInfoBean configInfoBean : list) {
                configInfoBean.setIsSelect(0);
            }
            if (!list.isEmpty()) {
                list.get(0).setIsSelect(1);
            }
        }
        infoBeanArrayList = list;
    }
//    数据绑定

    @Override
    public void onBindViewHolder(VideoRecylerViewHolder holder, int position) {
        holder.mTextView.setText(infoBeanArrayList.get(position).getName());
        // Only the value 1 counts as selected; any other flag value is drawn unselected.
        if(infoBeanArrayList.get(position).getIsSelect() == 1) {
            holder.itemParentView.setSelected(true);
        }else {
            holder.itemParentView.setSelected(false);
        }

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never reached before a list has
        // been set.
        return infoBeanArrayList==null ? 0 : infoBeanArrayList.size();
    }
    public class VideoRecylerViewHolder extends RecyclerView.ViewHolder{
        View itemParentView ;
        TextView mTextView;
        public VideoRecylerViewHolder(View itemView) {
            super(itemView);
            itemParentView = itemView;
            mTextView = itemView.findViewById(R.id.eee_video_text_line_id);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     if(infoBeanArrayList!=null){
                         for (ConfigInfoBean configInfoBean : infoBeanArrayList) {
                             configInfoBean.setIsSelect(0);
                         }
                         // getLayoutPosition gives the row's position in the current layout, which
                         // is used both to set the flag and as the position passed to the
                         // listener.
                         infoBeanArrayList.get(getLayoutPosition()).setIsSelect(1);
                         recylerViewItemClickListener.onItemClick(VideoRecylerViewAdapter.this,getLayoutPosition(),itemView);
                     }
                    // Redrawing every row is what clears the selected state from the previously
                    // chosen row; it runs even when the list is null.
                    notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * The listener receives this adapter, the clicked position and the row view after the
     * selection flags have been updated.
     */
    public void setRecylerViewItemClickListener(RecylerViewItemClickListener listener){
        this.recylerViewItemClickListener = listener;
    }
}
