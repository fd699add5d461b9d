/*
 * Shows a list of VideoInfoBean items as grid cells, each with a title and a cover image loaded
 * through ImageManager. The data list comes from the base adapter's getDataList. A tap on a cell's
 * play button goes to the click listener kept by the base adapter, along with this adapter, the
 * cell's layout position and the play view.
 */
package com.prilevio.plat.support.Video.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.core.base.utils.ResUtil;
import com.prilevio.plat.image.ImageManager;
import com.prilevio.plat.support.EEEBaseAdapter;
import com.prilevio.plat.support.Video.bean.VideoInfoBean;
import com.prilevio.sdk.R;

public class HotVideoAdapter extends EEEBaseAdapter{
    Activity activity;
    public HotVideoAdapter(Activity activity,Fragment fragment) {
        super(activity, fragment);
        this.activity = activity;
    }

    @Override
    public ItemViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_ attributes on the root of eee_grid_item
        // are not applied; the RecyclerView's layout manager supplies the cell's layout params
        // instead.
        return new HotVideoAdapterHolder(activity.getLayoutInflater().inflate(R.layout.eee_grid_item, null));
    }

    @Override
    public void onEEEBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // The cast assumes every entry in the base adapter's data list is a VideoInfoBean; any
         // other type throws ClassCastException here.
         VideoInfoBean videoInfoBean =(VideoInfoBean) getDataList().get(position);
         ((HotVideoAdapterHolder)holder).titleTextView.setText(videoInfoBean.getVideoTitle());
         // Image loading failures are caught and printed so that binding still completes with the
         // title already set.
         try {
             ImageManager.displayImage(videoInfoBean.getVideoImagePath(),((HotVideoAdapterHolder)holder).bgImageView);
         }catch (Exception e){
             e.printStackTrace();
         }
    }

    public class HotVideoAdapterHolder extends ItemViewHolder{
          public TextView titleTextView;
          public ImageView bgImageView;
          public ImageView playImageView;
          public HotVideoAdapterHolder(View itemView) {
              super(itemView);
              // The views are found by resource name at runtime through ResUtil, using the outer
              // adapter's activity.
              titleTextView = itemView.findViewById(ResUtil.findViewIdByName(activity,"efun_eee_video_title"));
              bgImageView = itemView.findViewById(ResUtil.findViewIdByName(activity,"efun_eee_video_image"));
              playImageView = itemView.findViewById(ResUtil.findViewIdByName(activity,"efun_eee_video_button_play"));
              playImageView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        // With no listener registered, taps on the play button are ignored.
                        if(getRecylerViewItemClickListener()!=null){
                            getRecylerViewItemClickListener().onItemClick(HotVideoAdapter.this,getLayoutPosition(),playImageView);
                        }
                  }
              });
          }
    }
}
