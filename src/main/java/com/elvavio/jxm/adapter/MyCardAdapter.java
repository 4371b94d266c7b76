/*
 * Binds each Card to a card_list_item row. The bank logo goes through ImageUtil.displayImage
 * together with the row's ImageView and the bank_iv_default drawable. The bank name, daily limit,
 * per-transaction limit and card number are written as text. Child views are looked up once per
 * inflated row and cached in a ViewHolder kept in the view's tag.
 */
package com.elvavio.jxm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.model.Card;
import com.elvavio.jxm.utils.ImageUtil;

import java.util.List;

public class MyCardAdapter extends MyBaseAdapter {

	public MyCardAdapter(Context context, List mList) {
		this.mContext = context;
		this.mList = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when there is no recycled view to reuse. A recycled view already
		// carries its holder as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.card_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Card card = (Card) getItem(position);
		// The logo is loaded on every bind, including recycled rows, so the image view never keeps
		// the previous card's logo.
		ImageUtil.displayImage(card.getBankLogo(), viewHolder.iv, R.drawable.bank_iv_default);
		viewHolder.tvBankName.setText(card.getBankName());
		viewHolder.tvDaily.setText(card.getDailyLimit());
		viewHolder.tvTransact.setText(card.getTransactLimit());
		viewHolder.tvBankNo.setText(card.getCardNo());
		return convertView;
	}
	
	/**
	 * Caches the five child views found when the row is first inflated. Later binds of the same
	 * view reuse them without calling findViewById.
	 */
	static class ViewHolder{
		ImageView iv;
		TextView tvBankName , tvBankNo ;
		TextView tvDaily ;
		TextView tvTransact ;
		
		public ViewHolder(View view) {
			this.tvBankName = (TextView) view.findViewById(R.id.my_card_tv_name);
			this.tvBankNo = (TextView) view.findViewById(R.id.my_card_tv_bankNo);
			this.tvDaily = (TextView) view.findViewById(R.id.my_card_tv_daily);
			this.tvTransact = (TextView) view.findViewById(R.id.my_card_tv_transact);
			this.iv = (ImageView) view.findViewById(R.id.my_card_iv);
		}
	}
}
