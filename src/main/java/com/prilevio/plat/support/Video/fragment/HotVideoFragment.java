/*
 * Pages a video list from the URL in its ConfigInfoBean into the grid that VideoBaseFragment sets
 * up. A single VideoRequestBean holds the URL and the paging state for all requests. The first
 * load runs when the view is created. Pull-to-refresh resets the page to 0, and load-more reuses
 * the current page. Results return through onRequestCallBack, where page 0 replaces the adapter's
 * data, later pages are appended, and an empty later page stops further load-more. Each request
 * receives the hosting activity cast to EBaseActivity, so the fragment must be attached to one.
 */
package com.prilevio.plat.support.Video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.eee.request.EEEReuqestDao;
import com.eee.request.VideoRequestBean;
import com.prilevio.plat.bean.ConfigInfoBean;
import com.prilevio.plat.support.EBaseActivity;
import com.prilevio.plat.support.EEEBaseAdapter;
import com.prilevio.plat.support.Video.bean.VideoInfoBean;
import com.prilevio.plat.support.widget.EEESwipeRefreshLayout;
import com.prilevio.plat.utils.Lg;

import java.util.ArrayList;

public class HotVideoFragment extends VideoBaseFragment {
    /**
     * The same request bean serves the initial load, refresh and load-more. increasePage is given
     * each batch's size, so the next request depends on how many items have arrived.
     */
    VideoRequestBean hotVideoRequestBean = new VideoRequestBean();
    EEEReuqestDao eeeReuqestDao = new EEEReuqestDao();
    private ConfigInfoBean configInfoBean;
    @Override
    protected void onRecylerRefresh(VideoBaseFragment videoBaseFragment, EEESwipeRefreshLayout eeeSwipeRefreshLayout, EEEBaseAdapter recylerViewAdapter) {
      Lg.d("OnRefresh");
        // Resetting to 0 makes the response take the replace branch in onRequestCallBack.
        hotVideoRequestBean.setCurrentPage(0);
      eeeReuqestDao.requestVideoTypeData((EBaseActivity) getLifecycleActivity(),hotVideoRequestBean);
    }

    @Override
    protected void onLoadMoreData(VideoBaseFragment videoBaseFragment, EEESwipeRefreshLayout eeeSwipeRefreshLayout, EEEBaseAdapter recylerViewAdapter) {
        Lg.d("OnLoadMoreData");
        // The page is not reset here, so the request uses the page advanced by earlier responses.
        eeeReuqestDao.requestVideoTypeData((EBaseActivity) getLifecycleActivity(),hotVideoRequestBean);
    }

    @Override
    public void onRequestCallBack(String url, ArrayList<VideoInfoBean> videoInfoBeans) {
        Lg.d("fragment onRequestCallBack");
        // Called for every response, load-more ones included, so the refresh spinner and loading
        // state are reset each time.
        refreshFinish();
         // The branch depends on the page at response time. After a refresh, a response of 10
         // items calls increasePage(10) and replaces the data with those 10. The next load-more is
         // sent with the advanced page, and its items are appended. An empty response on page 0
         // keeps the old data.
         if(hotVideoRequestBean.getCurrentPage() == 0){
             if(videoInfoBeans!= null && !videoInfoBeans.isEmpty()){
                 hotVideoRequestBean.increasePage(videoInfoBeans.size());
                 recylerViewAdapter.setDataList(videoInfoBeans);
                 }
         }else {
             if(videoInfoBeans!= null && !videoInfoBeans.isEmpty()){
                 hotVideoRequestBean.increasePage(videoInfoBeans.size());
                 // If the adapter has no list yet, the received list becomes its data list.
                 if(recylerViewAdapter.getDataList()!=null){
                     for (VideoInfoBean videoInfoBean : videoInfoBeans) {
                         recylerViewAdapter.getDataList().add(videoInfoBean);
                     }
                 }else {
                     recylerViewAdapter.setDataList(videoInfoBeans);
                 }
                 loadMoreFinish();
             }else {
                 // A null or empty later page shows a toast and disables further load-more.
                 noMoreLoad();
             }
         }
        recylerViewAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onFragmentCreateView(VideoBaseFragment videoBaseFragment, EEESwipeRefreshLayout eeeSwipeRefreshLayout, EEEBaseAdapter recylerViewAdapter) {

                // The URL is set only here, so setConfigInfoBean must be called before the view is
                // created. Without it, no request runs and refresh and load-more have no URL set
                // by this class.
                if(configInfoBean!=null) {
                    hotVideoRequestBean.setRequestUrl(configInfoBean.getUrl());
                    eeeReuqestDao.requestVideoTypeData((EBaseActivity) getLifecycleActivity(),hotVideoRequestBean);
                }
    }

    public ConfigInfoBean getConfigInfoBean() {
        return configInfoBean;
    }

    public void setConfigInfoBean(ConfigInfoBean configInfoBean) {
        this.configInfoBean = configInfoBean;
    }
}
