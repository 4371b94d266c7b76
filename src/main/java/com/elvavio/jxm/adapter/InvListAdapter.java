/*
 * Turns each Inv of the caller's list into an inv_list_item row showing the user id, invest status
 * and bonus. Rows are recycled with their ViewHolder kept in the view tag.
 */
package com.elvavio.jxm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.model.Inv;

import java.util.List;

/**
 * Invited users (role "01" block of MyInviteAty): user, invest status and bonus.
 */
public class InvListAdapter extends MyBaseAdapter {

	public InvListAdapter(Context context, List list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only for a fresh row; the holder set as its tag serves every later reuse of
			// the row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.inv_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getItem indexes the shared list directly, so the list must not shrink between getCount
		// and this call.
		Inv inv = (Inv) getItem(position);
		viewHolder.tvUserId.setText(inv.getUserId());
		// Status and bonus are server strings shown as they are.
		viewHolder.tvStatus.setText(inv.getInvestStatus());
		viewHolder.tvBonus.setText(inv.getUserBonus());
		return convertView;
	}

	static class ViewHolder {
		TextView tvUserId, tvStatus, tvBonus;

		public ViewHolder(View view) {
			this.tvUserId = (TextView) view.findViewById(R.id.inv_tv_userId);
			this.tvStatus = (TextView) view.findViewById(R.id.inv_tv_status);
			this.tvBonus = (TextView) view.findViewById(R.id.inv_tv_bonus);
		}
	}
}
