/*
 * Lists sent red packets, each inflated once from red_send_list_item and reused through a
 * ViewHolder in its tag. Each row's status picks the button text, background and colors, and the
 * ring and count text show remaining against total.
 */
package com.elvavio.jxm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.model.RedSend;
import com.elvavio.jxm.view.RoundProgressBar;

import java.util.List;

public class SendListAdapter extends MyBaseAdapter {

	public SendListAdapter(Context context,List list) {
		this.mContext = context;
		this.mList = list;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.red_send_list_item, parent,false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final RedSend redSend = (RedSend) getItem(position);
		// Each status branch sets the button text, background, ring color and count color
		// together, so a recycled row shows one status's look consistently.
		if (redSend.getStatus().equals("01")){
			viewHolder.btn.setText("发红包");
			viewHolder.btn.setBackgroundResource(R.drawable.common_red_radius_square);
			viewHolder.rp.setCricleProgressColor(Color.RED);
			viewHolder.tvPro.setTextColor(Color.RED);
		}else if (redSend.getStatus().equals("02")){
			viewHolder.btn.setBackgroundResource(R.drawable.common_gray_radius_square);
			viewHolder.btn.setText("发光了");
			viewHolder.rp.setCricleProgressColor(Color.GRAY);
			viewHolder.tvPro.setTextColor(Color.GRAY);
		}else if (redSend.getStatus().equals("03")){
			viewHolder.btn.setBackgroundResource(R.drawable.common_gray_radius_square);
			viewHolder.btn.setText("已过期");
			viewHolder.rp.setCricleProgressColor(Color.GRAY);
			viewHolder.tvPro.setTextColor(Color.GRAY);
		}
		// Both counts are parsed as integers, so non-numeric strings throw NumberFormatException;
		// the division is integer, so 3 left of 8 gives 300/8 = 37.
		viewHolder.rp.setProgress(Integer.parseInt(redSend.getSurplusCount()) * 100 / Integer.parseInt(redSend.getTotalCount()));
		// Shows the raw strings, for example "3/8", next to the ring.
		viewHolder.tvPro.setText(redSend.getSurplusCount() + "/" + redSend.getTotalCount());
		viewHolder.tvEndDate.setText(redSend.getExpiringTime());
		return convertView;
	}
	/**
	 * Holds the row's views, found once when the row is inflated.
	 */
	static class ViewHolder {		
		TextView btn;
		RoundProgressBar rp;
		TextView tvPro;

		TextView tvEndDate;

		public ViewHolder(View itemView) {
			this.btn = (TextView) itemView.findViewById(R.id.send_item_btn);
			this.rp = (RoundProgressBar) itemView.findViewById(R.id.roundProgressBar);
			this.tvPro = (TextView) itemView.findViewById(R.id.send_item_pro);
			this.tvEndDate = (TextView) itemView.findViewById(R.id.send_item_tv_endDate);
		}
		
	}
}
