/*
 * Lists newer customer-service replies in a ListView and opens a detail fragment for the tapped
 * one. Rows only ever grow through appendDatas. Each row shows the question title and a formatted
 * time, preferring the modified time over the creation time. A tap passes the serialized bean to
 * CsReplyDetailFragment through the hosting CsFragmentActivity.
 */
package com.prilevio.plat.support.cs.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.core.base.utils.SStringUtil;
import com.prilevio.plat.support.cs.CsFragmentActivity;
import com.prilevio.plat.support.cs.bean.CsReplyItemBean;
import com.prilevio.plat.support.cs.fragment.CsReplyDetailFragment;
import com.prilevio.plat.utils.TimeFormatUtil;
import com.prilevio.sdk.R;

import java.util.ArrayList;

public class ReplyNewAdapter extends BaseAdapter
{
	private ArrayList<CsReplyItemBean> csReplys = new ArrayList<CsReplyItemBean>();
	private Context context;
	
	
	public ReplyNewAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Adds to the end rather than replacing, so a repeated page of data shows twice; a null list
	 * is ignored.
	 */
	public void appendDatas(ArrayList<CsReplyItemBean> dataList){
		if(dataList == null){
			return;
		}
		csReplys.addAll(dataList);
		notifyDataSetChanged();
	}
	
	/**
	 * For when beans already in the list were changed in place.
	 */
	public void refresh(){
		notifyDataSetChanged();
	}

    @Override
    public int getCount() 
    {
        return csReplys.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return csReplys.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder = null;
        
        // The holder is stored in the view's tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = LayoutInflater.from(context).inflate(R.layout.efun_pd_cs_reply_new_item, null);
        	holder.csReplyContent = convertView.findViewById(R.id.cs_reply_content);
        	holder.csReplyTime = convertView.findViewById(R.id.cs_reply_time);
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row must open the reply for its current position,
        // not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openReplydetail(position);
				
			}
		});
        
        CsReplyItemBean record = csReplys.get(position);
        holder.csReplyContent.setText(record.getQuestionsTitle());
        holder.csReplyTime.setText(TimeFormatUtil.StringFormatDate2(SStringUtil.isNotEmpty(record.getModifiedTime())?record.getModifiedTime():record.getCreateTime()));
        
        return convertView;
    }
    
    /**
     * The cast requires the adapter's context to be a CsFragmentActivity; any other context throws
     * ClassCastException on tap.
     */
    private void openReplydetail(int position){
    	CsReplyDetailFragment fragment = new CsReplyDetailFragment();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("KEY_COLLECTION",csReplys.get(position));
    	fragment.setArguments(bundle);
		((CsFragmentActivity)context).addFragment(fragment, "reply_detail");
    }
    
    public static class ViewHolder 
    {
    	private TextView csReplyContent;
    	private TextView csReplyTime;

    }

}
