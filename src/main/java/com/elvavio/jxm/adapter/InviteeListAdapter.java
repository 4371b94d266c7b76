/*
 * Renders each Invitee of the caller's list as an invitee_list_item row with user id, name and
 * bonus. The ViewHolder pattern keeps the view lookups to one per inflated row.
 */
package com.elvavio.jxm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.model.Invitee;

import java.util.List;

/**
 * Invitee earnings (the other roles' block of MyInviteAty): user, name and bonus.
 */
public class InviteeListAdapter extends MyBaseAdapter {

	public InviteeListAdapter(Context context, List list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Reached only when the ListView offers no recycled row; attachToRoot false leaves
			// attaching to the ListView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.invitee_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The list must hold Invitee objects; any other element type fails this cast.
		Invitee invitee = (Invitee) getItem(position);
		viewHolder.tvUserId.setText(invitee.getUserId());
		// Name and bonus are shown unformatted, exactly as the model returns them.
		viewHolder.tvName.setText(invitee.getUserName());
		viewHolder.tvBonus.setText(invitee.getUserBonus());
		return convertView;
	}

	static class ViewHolder {
		TextView tvUserId, tvName, tvBonus;

		public ViewHolder(View view) {
			this.tvUserId = (TextView) view.findViewById(R.id.invitee_tv_userId);
			this.tvName = (TextView) view.findViewById(R.id.invitee_tv_name);
			this.tvBonus = (TextView) view.findViewById(R.id.invitee_tv_bonus);
		}
	}
}
