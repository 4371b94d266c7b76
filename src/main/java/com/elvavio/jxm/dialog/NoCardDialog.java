/*
 * Tells the user no bank card is bound and offers to bind one: confirm opens WebViewHtmlAty on a
 * fixed card-binding page and closes the dialog, while cancel only closes it. The layout reuses
 * the call_phone button ids, which onClick matches by id, and the window is sized to 250 by 105 dp
 * on each resume.
 */
package com.elvavio.jxm.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.aty.WebViewHtmlAty;
import com.elvavio.jxm.utils.DensityUtil;

public class NoCardDialog extends BaseDialog implements View.OnClickListener {
    TextView btnConfirm, btnCancel;

    public NoCardDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_nocard, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // dialog_nocard must define these call_phone ids, since both initView and onClick look
        // them up.
        btnConfirm = (TextView) view.findViewById(R.id.call_phone_btn_confirm);
        btnCancel = (TextView) view.findViewById(R.id.call_phone_btn_cancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // 设置windows width_height
        int dialogWidth = DensityUtil.dip2px(getContext(), 250);
        int dialogHeight = DensityUtil.dip2px(getContext(), 105);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_phone_btn_confirm:
                Intent intent = new Intent();
                // The page address travels in the "url" extra, and dismiss follows startActivity
                // so the dialog closes as the page opens.
                intent.setClass(getContext(), WebViewHtmlAty.class);
                intent.putExtra("url", "https://m.lendingapp.example/index.html#bind_card_new");
                startActivity(intent);
                dismiss();
                break;
            case R.id.call_phone_btn_cancel:
                dismiss();
                break;
        }
    }
}
