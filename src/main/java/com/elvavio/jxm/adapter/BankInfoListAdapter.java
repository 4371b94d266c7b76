/*
 * Binds each BankInfo from the caller's list to one bank_info_list_item row. A recycled row keeps
 * its ViewHolder as its tag, so findViewById runs only when a row is first inflated.
 */
package com.elvavio.jxm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.model.BankInfo;

import java.util.List;

/**
 * Supported banks with their limits; display only.
 */
public class BankInfoListAdapter extends MyBaseAdapter {

	public BankInfoListAdapter(Context context, List list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means the ListView has no recycled row; inflating with attachToRoot
		// false uses the parent's layout params and leaves adding the row to the ListView.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bank_info_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BankInfo bankInfo = (BankInfo) getItem(position);
		viewHolder.tvName.setText(bankInfo.getBankName());
		// Both limits go into one label exactly as the model returns them, with no number
		// formatting.
		viewHolder.tvLimit.setText("单笔限额" + bankInfo.getTransactLimit() + ",单日限额" + bankInfo.getDailyLimit());
		return convertView;
	}

	static class ViewHolder {
		TextView tvName, tvLimit;

		public ViewHolder(View view) {
			this.tvName = (TextView) view.findViewById(R.id.bank_info_tv_name);
			this.tvLimit = (TextView) view.findViewById(R.id.bank_info_tv_limit);
		}
	}
}
