/*
 * Lists older customer-service replies with a date and an age label, and opens a detail fragment
 * for the tapped one. Rows only ever grow through appendDatas. Both the date and the age use the
 * modified time when it is non-empty, otherwise the creation time. A tap passes the serialized
 * bean to CsReplyDetailFragment with a reply type of 1 through the hosting CsFragmentActivity.
 */
package com.prilevio.plat.support.cs.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.core.base.utils.ResUtil;
import com.core.base.utils.SStringUtil;
import com.prilevio.plat.support.cs.CsFragmentActivity;
import com.prilevio.plat.support.cs.bean.CsReplyItemBean;
import com.prilevio.plat.support.cs.fragment.CsReplyDetailFragment;
import com.prilevio.plat.utils.TimeFormatUtil;
import com.prilevio.sdk.R;

import java.util.ArrayList;

public class ReplyOldAdapter extends BaseAdapter
{
	private ArrayList<CsReplyItemBean> csReplys = new ArrayList<CsReplyItemBean>();
	private Context context;
	
	
	public ReplyOldAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Adds to the end, keeping rows already shown.
	 */
	public void appendDatas(ArrayList<CsReplyItemBean> dataList){
		csReplys.addAll(dataList);
		notifyDataSetChanged();
	}
	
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
        
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = LayoutInflater.from(context).inflate(R.layout.efun_pd_cs_reply_history_item, null);
			holder.csReplyContent = convertView.findViewById(R.id.cs_reply_old_content);
			holder.csReplyTime = convertView.findViewById(R.id.cs_reply_old_time);
			// The history layout has three text views: title, age label and date.
			holder.csReplyItemTime = convertView.findViewById(R.id.cs_reply_history_time);
			
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        // Rebound each time so a recycled row opens the reply at its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openReplydetail(position);
				
			}
		});
        
        CsReplyItemBean record = csReplys.get(position);
        holder.csReplyContent.setText(record.getQuestionsTitle());
        holder.csReplyItemTime.setText(TimeFormatUtil.StringFormatDate3(SStringUtil.isNotEmpty(record.getModifiedTime())?record.getModifiedTime():record.getCreateTime()));
		// Parsed to milliseconds for comparison with the current clock.
		long createTime = TimeFormatUtil.StringFormatLong2(SStringUtil.isNotEmpty(record.getModifiedTime())?record.getModifiedTime():record.getCreateTime());
		long nowTime = System.currentTimeMillis();
		// A time in the future gives a negative value, which falls into the no-label branch.
		long diffTime = nowTime-createTime;
		// The L suffix keeps the arithmetic in long: 90 days is 7,776,000,000 ms, beyond the int
		// maximum of 2,147,483,647, and one day is 86,400,000 ms.
		long halfmounth = 1000L * 60 * 60 * 24 * 15;
		long onemonth = 1000L * 60 * 60 * 24 * 30;
		long twomonth = 1000L * 60 * 60 * 24 * 60;
		long threemonth = 1000L * 60 * 60 * 24 * 90;

		// A time of 0 (empty or unparsable) or a reply under 15 days old gets no age label.
		if(createTime != 0 && diffTime > halfmounth){
			// The bounds are strict, so exactly 30 or 60 days and anything over 90 days fall
			// through to the "long" label. For example, 20 days gives the half-month tip.
			if(diffTime > halfmounth && diffTime < onemonth){
				holder.csReplyTime.setText(ResUtil.findStringByName(context,"efun_pd_reply_time_tips_half_month"));
			}else if(diffTime > onemonth && diffTime <twomonth){
				holder.csReplyTime.setText(ResUtil.findStringByName(context,"efun_pd_reply_time_tips_one_month"));
			}else if(diffTime > twomonth && diffTime <threemonth){
				holder.csReplyTime.setText(ResUtil.findStringByName(context,"efun_pd_reply_time_tips_two_month"));
			}else{
				holder.csReplyTime.setText(ResUtil.findStringByName(context,"efun_pd_reply_time_tips_long"));
			}
		}else{
			// Cleared explicitly because a recycled row may still show the previous reply's label.
			holder.csReplyTime.setText("");
		}

        return convertView;
    }
    
    private void openReplydetail(int position){
    	CsReplyDetailFragment fragment = new CsReplyDetailFragment();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("KEY_COLLECTION",csReplys.get(position));
    	// Type 1 marks the reply as coming from this history list; the newer-reply adapter leaves
    	// the key out.
    	bundle.putInt("KEY_REPLY_TYPE", 1);
		fragment.setArguments(bundle);
		((CsFragmentActivity)context).addFragment(fragment, "reply_detail");
    }
    
    public static class ViewHolder
    {
    	private TextView csReplyContent;
    	private TextView csReplyTime;
    	private TextView csReplyItemTime;

    }

}
