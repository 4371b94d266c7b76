/*
 * Binds each Order to a my_invest_list_item row with the product name, invested amount, expected
 * expiry date, a rate text built from the income type and a return line labelled by product type.
 * A status badge is coloured by the order status. Rows reuse a ViewHolder stored in the view's
 * tag, and every field is set on each bind because views are recycled.
 */
package com.elvavio.jxm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.model.Order;

import java.util.List;

public class OrderListAdapter extends MyBaseAdapter {

	public OrderListAdapter(Context context, List mList) {
		this.mContext = context;
		this.mList = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_invest_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Order order = (Order) getItem(position);
		viewHolder.tvTitle.setText(order.getProductName());
		viewHolder.tvMoney.setText(order.getInvestAmout());
		viewHolder.tvEndDate.setText(order.getExpectExpiringDate());
		//根据收益方式设置年化收益率
		if(order.getIncomeType().equals("01")) {
			// Type "01" shows the ceiling rate alone.
			viewHolder.tvRate.setText(order.getIncomeRateCeiling());
		} else if(order.getIncomeType().equals("02")) {
			// Type "02" joins the ceiling and the activity rate with "+", so a ceiling of "8%" and
			// an activity rate of "1%" show as "8%+1%".
			viewHolder.tvRate.setText(order.getIncomeRateCeiling()+"+"+order.getActivityIncomeRate());
		} else if (order.getIncomeType().equals("03")) {
			// Type "03" shows the fixed text 浮动收益 (floating return) instead of a number.
			viewHolder.tvRate.setText("浮动收益");
		} else {
			// Any other income type shows a floor~ceiling range, for example "6%~9%".
			viewHolder.tvRate.setText(order.getIncomeRateFloor()+"~"+order.getIncomeRateCeiling());
		}
		
		// Product type "01" labels the return as the expected return at maturity. Every other type
		// labels it as the cumulative profit and loss.
		if(order.getProductType().equals("01")){
			viewHolder.tvProductType.setText("预计到期收益");
		}else{
			viewHolder.tvProductType.setText("累计盈亏");
		}
		viewHolder.tvInterest.setText(order.getExpectReturn());
		// Order statuses "02", "03", "06" and "07" get the normal badge, and every other status
		// gets the selected one.
		if (order.getOrderStatus().equals("02") || order.getOrderStatus().equals("03") || order.getOrderStatus().equals("06") || order.getOrderStatus().equals("07")) {
			viewHolder.tvState.setBackgroundResource(R.drawable.myinvest_list_item_state_nor);
		} else {
			viewHolder.tvState.setBackgroundResource(R.drawable.myinvest_list_item_state_sel);
		}
		viewHolder.tvState.setText(order.getOrderStatusDesc());
		return convertView;
	}

	/**
	 * Holds the seven text views found once per inflated row.
	 */
	static class ViewHolder {
		TextView tvTitle, tvState, tvEndDate, tvRate,tvInterest, tvMoney,tvProductType;
		
		public ViewHolder(View view) {
			this.tvTitle = (TextView) view.findViewById(R.id.myInvest_item_tv_title);
			this.tvState = (TextView) view.findViewById(R.id.myInvest_item_tv_state);
			this.tvEndDate = (TextView) view.findViewById(R.id.myInvest_item_tv_endDate);
			this.tvRate = (TextView) view.findViewById(R.id.myInvest_item_tv_rate);
			this.tvInterest = (TextView) view.findViewById(R.id.myInvest_item_tv_interest);
			this.tvMoney = (TextView) view.findViewById(R.id.myInvest_item_tv_money);
			this.tvProductType = (TextView) view.findViewById(R.id.myInvest_item_tv_productType);
		}
	}
}
