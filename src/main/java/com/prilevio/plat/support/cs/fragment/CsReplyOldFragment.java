/*
 * Lists older customer-service replies in pages of ten, sending CsNewOrOldReplyRequest with a last
 * argument of 1, where the new-reply screen passes 0. initView fetches page currentPage, and the
 * list's paging listener fetches the current value again on each event. A request-53 success
 * appends the page to the adapter and to csReplys, moves currentPage on and may switch paging off.
 * Failures and timeouts only end the loading state and never advance the page.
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
import com.prilevio.plat.support.cs.adapter.ReplyOldAdapter;
import com.prilevio.plat.support.cs.bean.CsReplyItemBean;
import com.prilevio.plat.support.widget.PagingListView;
import com.prilevio.sdk.R;

import java.util.ArrayList;

public class CsReplyOldFragment extends ControlBaseFragment{

	private PagingListView listView;
	private ReplyOldAdapter adapter;
	private final int pageSize = 10;
	/**
	 * Next page index; changed only by a successful response, so a failed page is requested again.
	 */
	private int currentPage = 0;
	private int current;
	private ArrayList<CsReplyItemBean> csReplys;
	
	@Override
	protected int LayoutId() {
		return R.layout.efun_pd_cs_reply_old;
	}

	@Override
	protected String initTitle() {
		return getString(R.string.cs_reply_old_title);
	}

	@Override
	public void initView(View view) {
		listView = view.findViewById(AndroidScape.E_id.paging_listview);
		adapter = new ReplyOldAdapter(getContext());
		// Paging here starts at 0, as on the new-reply screen.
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
			// The first page's list is kept as csReplys; each later page is added to the end of
			// it.
			if (csReplys == null) {
				csReplys = reponse.getData().getCsReplyItemBeans();
			}else {
				csReplys.addAll(reponse.getData().getCsReplyItemBeans());
			}
			adapter.appendDatas(reponse.getData().getCsReplyItemBeans());
			// Loading ends before the page check, so the list leaves its loading state even when
			// paging is switched off next.
			listView.completePaging();
			currentPage += 1;
			// Counting from 0, after page 1 succeeds currentPage is 2; with totalPage 2 this gives
			// 3 > 2, so paging stops.
			if (currentPage+1 > reponse.getData().getTotalPage()) {
				listView.setEnable(false);
			}
		}
	}

	@Override
	public void onFailure(int requestType, PlatBaseRequest baseRequest) {
		super.onFailure(requestType, baseRequest);
		// Only the loading state is cleared here, letting the user retry the same page with the
		// next paging event.
		listView.completePaging();
	}

	@Override
	public void onTimeout(int requestType, PlatBaseRequest baseRequest) {
		super.onTimeout(requestType, baseRequest);
		listView.completePaging();
	}
	
	/**
	 * Tagged 53 so onSuccess recognises the response; the trailing 1 selects old replies, with
	 * page size fixed at ten.
	 */
	private CsNewOrOldReplyRequest createRequest(int page){
		CsNewOrOldReplyRequest mRequest = new CsNewOrOldReplyRequest(getLifecycleActivity(), PlatDataManager.getInstanse().getUserData().getToken(), page, pageSize, 1);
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
