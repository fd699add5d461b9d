/*
 * Lists customer-service replies in pages of ten, sending CsNewOrOldReplyRequest with a last
 * argument of 0, where the old-reply screen passes 1. initView fetches page currentPage, and each
 * paging event from the list fetches the current value again. A request-53 success appends the
 * items, advances currentPage and switches paging off once no page remains. Failure and timeout
 * only end the list's loading state, so the same page is fetched on the next paging event.
 */
package com.prilevio.plat.support.cs.fragment;

import android.view.View;

import com.prilevio.plat.AndroidScape;
import com.prilevio.plat.base.ControlBaseFragment;
import com.prilevio.plat.bean.PlatDataManager;
import com.prilevio.plat.http.request.CsNewOrOldReplyRequest;
import com.prilevio.plat.http.request.PlatBaseRequest;
import com.prilevio.plat.http.response.BaseResponse;
import com.prilevio.plat.http.response.CsReplyListResponse;
import com.prilevio.plat.support.callback.OnPagingListener;
import com.prilevio.plat.support.cs.adapter.ReplyNewAdapter;
import com.prilevio.plat.support.cs.bean.CsReplyItemBean;
import com.prilevio.plat.support.widget.PagingListView;
import com.prilevio.sdk.R;

import java.util.ArrayList;

public class CsReplyNewFragment extends ControlBaseFragment{

	private PagingListView listView;
	private ReplyNewAdapter adapter;
	private final int pageSize = 10;
	/**
	 * Index of the next page to fetch; it advances only after a successful response.
	 */
	private int currentPage = 0;
	private int current;
	private ArrayList<CsReplyItemBean> csReplys;
	
	@Override
	protected int LayoutId() {
		return R.layout.efun_pd_cs_reply;
	}

	@Override
	protected String initTitle() {
		return getString(R.string.cs_reply_new_title);
	}

	@Override
	public void initView(View view) {
		listView = view.findViewById(AndroidScape.E_id.paging_listview);
		adapter = new ReplyNewAdapter(getContext());
		// Pages count from 0, as on the old-reply screen.
		currentPage = 0;
		listView.setEnable(true);
		listView.setAdapter(adapter);
		requestData(createRequest(currentPage));
	}

	@Override
	public void initDatas() {
	}

	@Override
	public void initListeners() {
		listView.setOnPagingListener(new OnPagingListener() {
			
			@Override
			public void onPaging() {
				requestData(createRequest(currentPage));
			}
		});
	}

	@Override
	public void onSuccess(int requestType, BaseResponse<?> response) {
		super.onSuccess(requestType, response);
		if (requestType == 53) {
			CsReplyListResponse reponse = (CsReplyListResponse) response;
			// The first response's list becomes csReplys itself; later pages are added to it.
			if (csReplys == null) {
				csReplys = reponse.getData().getCsReplyItemBeans();
			}else {
				csReplys.addAll(reponse.getData().getCsReplyItemBeans());
			}
			adapter.appendDatas(reponse.getData().getCsReplyItemBeans());
			listView.completePaging();
			// Paging stops once the next index reaches totalPage: with totalPage 1, after page 0
			// currentPage is 1, and 1 + 1 > 1 disables it.
			currentPage += 1;
			if (currentPage+1 > reponse.getData().getTotalPage()) {
				listView.setEnable(false);
			}
		}
	}

	@Override
	public void onFailure(int requestType, PlatBaseRequest baseRequest) {
		super.onFailure(requestType, baseRequest);
		// Ends the loading state so the list can fire another paging event; currentPage is left as
		// it was, so the same page is retried.
		listView.completePaging();
	}

	@Override
	public void onTimeout(int requestType, PlatBaseRequest baseRequest) {
		super.onTimeout(requestType, baseRequest);
		listView.completePaging();
	}
	
	/**
	 * Tagged 53 so onSuccess can pick out its response; the trailing 0 is what sets this list
	 * apart from the old-reply one.
	 */
	private CsNewOrOldReplyRequest createRequest(int page){
		CsNewOrOldReplyRequest mRequest = new CsNewOrOldReplyRequest(getLifecycleActivity(), PlatDataManager.getInstanse().getUserData().getToken(), page, pageSize, 0);
		mRequest.setReqType(53);
		return mRequest;
	}

	@Override
	public boolean autoControlDoor() {
		return true;
	}

	@Override
	public boolean loadImmediately() {
		return true;
	}

}
