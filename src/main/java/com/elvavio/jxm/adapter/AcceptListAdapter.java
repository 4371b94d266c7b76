/*
 * Binds each RedAccept to a red_accept_list_item row showing its source name, status text, amount
 * and expiry date, and picks the status badge background from the status code. Inflated rows keep
 * a ViewHolder in their tag so that recycled rows skip the view lookups.
 */
package com.elvavio.jxm.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.model.RedAccept;

import java.util.List;

public class AcceptListAdapter extends MyBaseAdapter {
	
	/**
	 * Holds the amount text of the last bound row and is replaced on every getView call, so it
	 * carries no per-row state.
	 */
	SpannableString msp = null;
	
	public AcceptListAdapter(Context context, List mList) {
		this.mContext = context;
		this.mList = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		// A row is inflated only when the list passes no recycled view. Otherwise the holder
		// stored in the tag is reused, so every field below must be set again on each call.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.red_accept_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RedAccept accept = (RedAccept) getItem(position);
		viewHolder.tvName.setText(accept.getSourceName());
		viewHolder.tvState.setText(accept.getStatusDesc());
		// Status "01" gets the selected badge and any other code gets the normal one. Setting a
		// background in both branches stops a recycled row from keeping its previous badge.
		if(accept.getStatus().equals("01")){
			viewHolder.tvState.setBackgroundResource(R.drawable.myinvest_list_item_state_sel);
		}else {
			viewHolder.tvState.setBackgroundResource(R.drawable.myinvest_list_item_state_nor);
		}
		// The amount is followed by 元, so an amount of 50 shows as "50元".
		msp = new SpannableString(accept.getAmount()+"元");
		viewHolder.tvRedMoney.setText(msp);
		viewHolder.tvEndDate.setText("有效期至："+accept.getExpiringTime());
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvName , tvState;
		TextView tvRedMoney;
		TextView tvEndDate ;
		
		public ViewHolder(View view) {
			this.tvName = (TextView) view.findViewById(R.id.accept_item_tv_title);
			this.tvState = (TextView) view.findViewById(R.id.accept_item_tv_state);
			this.tvRedMoney = (TextView) view.findViewById(R.id.accept_item_tv_money);
			this.tvEndDate = (TextView) view.findViewById(R.id.accept_item_tv_endDate);
		}
	}
}
