/*
 * Base class for video grid fragments with pull-to-refresh and paging. onCreateView inflates the
 * layout, finds the EEESwipeRefreshLayout and sets the hosting activity's title. onViewCreated
 * sets up the two-column grid only when an adapter was given through setRecylerViewAdapter
 * beforehand. It connects pull-to-refresh to onRecylerRefresh and paging to onLoadMoreData,
 * attaches the adapter, and then calls onFragmentCreateView for the first load. Subclasses receive
 * results in onRequestCallBack and report back through refreshFinish, loadMoreFinish or
 * noMoreLoad. Each of these does nothing while the needed views are absent.
 */
package com.prilevio.plat.support.Video.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.core.base.utils.ResUtil;
import com.eee.lhhptrrvlibrary.PullToRefreshRecyclerView;
import com.prilevio.plat.support.EBaseActivity;
import com.prilevio.plat.support.EEEBaseAdapter;
import com.prilevio.plat.support.Video.adapter.SpaceItemDecoration;
import com.prilevio.plat.support.Video.bean.VideoInfoBean;
import com.prilevio.plat.support.widget.EEESwipeRefreshLayout;
import com.prilevio.plat.utils.Lg;
import com.prilevio.plat.utils.ToastUtils;
import com.prilevio.sdk.R;

import java.util.ArrayList;

public abstract class VideoBaseFragment extends Fragment {
    /**
     * Must be set before onViewCreated; otherwise the grid is never set up and no subclass hook
     * runs.
     */
    protected EEEBaseAdapter recylerViewAdapter;
    protected EEESwipeRefreshLayout eeeSwipeRefreshLayout;
    /**
     * Stored for callers through the getter and setter; defaults to 0.
     */
    private int orderPosition = 0;
    protected abstract void onRecylerRefresh( VideoBaseFragment videoBaseFragment,EEESwipeRefreshLayout eeeSwipeRefreshLayout ,EEEBaseAdapter recylerViewAdapter);
    protected abstract void onLoadMoreData( VideoBaseFragment videoBaseFragment,EEESwipeRefreshLayout eeeSwipeRefreshLayout ,EEEBaseAdapter recylerViewAdapter);
    public abstract void onRequestCallBack(String url, ArrayList<VideoInfoBean> videoInfoBeans);
    protected abstract void onFragmentCreateView( VideoBaseFragment videoBaseFragment,EEESwipeRefreshLayout eeeSwipeRefreshLayout ,EEEBaseAdapter recylerViewAdapter);

    public int getOrderPosition() {
        return orderPosition;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Lg.d("onCreateView");
        // The cast assumes the root of eee_swiperefresh_recycler is a LinearLayout.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.eee_swiperefresh_recycler,container,false);
        eeeSwipeRefreshLayout = linearLayout.findViewById(R.id.eee_swipelayout_recycler_view_id);
        // The hosting activity must be an EBaseActivity. The title is set only when that activity
        // has a title layout.
        if(((EBaseActivity)getLifecycleActivity()).plat_titleLayout!=null){
            ((EBaseActivity)getLifecycleActivity()).plat_titleLayout.setText(initTitleName());
        }

        return linearLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Lg.d("onViewCreated"+getTag());
        if(recylerViewAdapter!=null){
            if(eeeSwipeRefreshLayout!=null){
                eeeSwipeRefreshLayout.setLayoutManager(new GridLayoutManager(getContext(),2));
                eeeSwipeRefreshLayout.setSwipeEnable(true);
                // onLoadMoreItems forwards the paging request to the subclass together with this
                // fragment's layout and adapter.
                eeeSwipeRefreshLayout.setPagingableListener(new PullToRefreshRecyclerView.PagingableListener() {
                    @Override
                    public void onLoadMoreItems() {
                        VideoBaseFragment.this.onLoadMoreData(VideoBaseFragment.this,eeeSwipeRefreshLayout,recylerViewAdapter);
                    }
                });
                eeeSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        VideoBaseFragment.this.onRecylerRefresh(VideoBaseFragment.this,eeeSwipeRefreshLayout,recylerViewAdapter);
                    }
                });
                eeeSwipeRefreshLayout.addItemDecoration(new SpaceItemDecoration(30,55));
                eeeSwipeRefreshLayout.setAdapter(recylerViewAdapter);
                // This is the same call that refreshFinish and loadMoreFinish make. noMoreLoad
                // passes false as the first argument instead.
                eeeSwipeRefreshLayout.onFinishLoading(true,false);
                recylerViewAdapter.notifyDataSetChanged();
                Lg.d("setAdapter");
                // The subclass hook runs last, after the adapter is attached and the listeners are
                // set, so its first request finds the list ready.
                onFragmentCreateView(this,eeeSwipeRefreshLayout,recylerViewAdapter);

            }
        }
    }

    /** The activity the fragment is attached to. */
    protected Activity getLifecycleActivity() {
        // getActivity returns null when the fragment is not attached, so any caller that
        // dereferences the result needs an attached fragment.
        return getActivity();
    }

    public void setRecylerViewAdapter(EEEBaseAdapter recylerViewAdapter) {
        this.recylerViewAdapter = recylerViewAdapter;
    }

    /**
     * Ends the pull-to-refresh spinner and restores the loading state. Before the view exists, or
     * without an adapter, nothing happens.
     */
    public void refreshFinish(){
        if(recylerViewAdapter!=null && eeeSwipeRefreshLayout!=null){
              recylerViewAdapter.notifyDataSetChanged();
              eeeSwipeRefreshLayout.setOnRefreshComplete();
              eeeSwipeRefreshLayout.onFinishLoading(true,false);
        }
    }
    public void loadMoreFinish(){
        if(recylerViewAdapter!=null && eeeSwipeRefreshLayout!=null){
            recylerViewAdapter.notifyDataSetChanged();
            eeeSwipeRefreshLayout.onFinishLoading(true,false);
        }
    }
    /**
     * Shows a toast and passes false as the first argument, unlike the other completion methods.
     */
    public void noMoreLoad(){
        if(eeeSwipeRefreshLayout!=null){
            ToastUtils.toast(getContext(),"no data any more");
            eeeSwipeRefreshLayout.onFinishLoading(false,false);
        }
    }

    /**
     * The title is looked up by resource name through the hosting activity. Subclasses may
     * override this to change what onCreateView shows.
     */
    public String initTitleName(){
        return ResUtil.findStringByName(getLifecycleActivity(),"web_title_video");
    }
}
