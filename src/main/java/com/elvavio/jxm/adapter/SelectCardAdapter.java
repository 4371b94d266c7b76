/*
 * Lists bank cards, each inflated once from select_card_list_item and reused through a ViewHolder
 * in its tag. Each row shows the bank logo, the bank name with the card's last four digits, and
 * the single and daily limits. A check mark is visible only on the card whose ID equals selectId.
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

public class SelectCardAdapter extends MyBaseAdapter {
    /**
     * Holds the ID of the card to mark; the default empty string is used until the constructor
     * assigns it.
     */
    private String selectId = "";

    /**
     * mContext and mList are fields inherited from MyBaseAdapter and are set directly here.
     */
    public SelectCardAdapter(Context context, List list, String selectId) {
        this.mContext = context;
        this.mList = list;
        this.selectId = selectId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_card_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Card card = (Card) getItem(position);
        ImageUtil.displayImage(card.getBankLogo(), viewHolder.iv, 0);
        // The card number needs at least four characters; "6222000012345678" yields "5678".
        viewHolder.tvBankName.setText(card.getBankName() + "(尾号" + card.getCardNo().substring(card.getCardNo().length() - 4) + ")");
        viewHolder.tvInfo.setText("单笔限额" + card.getTransactLimit() + ",单日限额" + card.getDailyLimit());
        // Visibility is set in both branches, so a recycled row never keeps another card's check
        // mark.
        if (card.getCardId().equals(selectId)) {
            viewHolder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivSelect.setVisibility(View.GONE);
        }
        ImageUtil.displayImage(card.getBankLogo(), viewHolder.iv, R.drawable.bank_iv_default);
        return convertView;
    }

    static class ViewHolder {
        TextView tvBankName;
        TextView tvInfo;
        ImageView iv;
        ImageView ivSelect;

        public ViewHolder(View itemView) {
            tvBankName = (TextView) itemView.findViewById(R.id.bank_tv_name);
            tvInfo = (TextView) itemView.findViewById(R.id.bank_tv_info);
            iv = (ImageView) itemView.findViewById(R.id.bank_iv);
            ivSelect = (ImageView) itemView.findViewById(R.id.bank_iv_select);
        }


    }
}
