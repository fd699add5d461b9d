/*
 * All setup happens once, in onCreate. The fragment, its adapter and the list URL are wired
 * together before addFragment is called with the tag "hot_video". The click listener reads rows
 * back through the same adapter instance it was set on, so that adapter's data list is what maps a
 * tapped position to a video.
 */
package com.prilevio.plat.support.Video;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.plat.bean.ConfigInfoBean;
import com.prilevio.plat.support.EBaseActivity;
import com.prilevio.plat.support.PlatWebViewActivity;
import com.prilevio.plat.support.Video.adapter.HotVideoAdapter;
import com.prilevio.plat.support.Video.bean.VideoInfoBean;
import com.prilevio.plat.support.Video.fragment.HotVideoFragment;
import com.prilevio.plat.support.callback.RecylerViewItemClickListener;
import com.prilevio.plat.utils.UrlUtils;

/**
 * The hot-video screen: the platform activity showing a HotVideoFragment whose list comes from
 * the platform's video list (VIDEO_LIST_METHOD on the platform url); tapping a video's play button
 * opens its video url in the platform's web view.
 */
public class VideoFragmentActivity extends EBaseActivity {

    public static final String VIDEO_LIST_METHOD = "getVideoList.app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first creation builds the screen; when saved state is present nothing below runs.
        if (savedInstanceState != null) {
            return;
        }
        HotVideoFragment fragment = new HotVideoFragment();
        final HotVideoAdapter adapter = new HotVideoAdapter(this, fragment);
        adapter.setRecylerViewItemClickListener(new RecylerViewItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter a, int position, View view) {
                // Uses the captured adapter, not the callback's own adapter argument; each entry
                // of its data list is expected to be a VideoInfoBean, and position indexes that
                // list.
                VideoInfoBean video = (VideoInfoBean) adapter.getDataList().get(position);
                PlatWebViewActivity.startPlatWebViewActivity(VideoFragmentActivity.this, video.getVideoTitle(), video.getVideoUrl());
            }
        });
        fragment.setRecylerViewAdapter(adapter);
        ConfigInfoBean hotVideos = new ConfigInfoBean();
        // VIDEO_LIST_METHOD is appended directly, with no separator added here.
        hotVideos.setUrl(UrlUtils.checkUrl(UrlUtils.getPlatformUrl(this)) + VIDEO_LIST_METHOD);
        fragment.setConfigInfoBean(hotVideos);
        addFragment(fragment, "hot_video");
    }
}
