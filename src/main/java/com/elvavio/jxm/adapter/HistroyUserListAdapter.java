/*
 * Fills one histroy_user_list_item row per HistoryUser in the caller's list. A recycled row reuses
 * the ViewHolder stored in its tag instead of repeating the three view lookups.
 */
package com.elvavio.jxm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.model.HistoryUser;

import java.util.List;

/**
 * Investor records of a product: account, amount and time.
 */
public class HistroyUserListAdapter extends MyBaseAdapter {

	public HistroyUserListAdapter(Context context, List list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// A new row is inflated only when nothing is recycled; attachToRoot false lets the
			// ListView attach it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.histroy_user_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cast holds only while the caller fills the list with HistoryUser objects; any other
		// element type throws ClassCastException here.
		HistoryUser user = (HistoryUser) getItem(position);
		viewHolder.tvAccount.setText(user.getUserAccount());
		// The amount and time strings are shown exactly as received, without formatting.
		viewHolder.tvAmount.setText(user.getInvestAmount());
		viewHolder.tvTime.setText(user.getStartTime());
		return convertView;
	}

	static class ViewHolder {
		TextView tvAccount, tvAmount, tvTime;

		public ViewHolder(View view) {
			this.tvAccount = (TextView) view.findViewById(R.id.history_user_tv_account);
			this.tvAmount = (TextView) view.findViewById(R.id.history_user_tv_amount);
			this.tvTime = (TextView) view.findViewById(R.id.history_user_tv_time);
		}
	}
}
