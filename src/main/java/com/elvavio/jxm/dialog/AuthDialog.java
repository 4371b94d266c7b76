/*
 * Shows a confirm/cancel dialog whose two buttons run listeners supplied by the caller, with a
 * fixed window size applied on resume. The caller stores listeners through the two setters, and
 * initView attaches them when the view is inflated, so the setters must be called before the
 * dialog creates its view.
 */
package com.elvavio.jxm.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.utils.DensityUtil;

// 确认/取消dialog，按钮点击事件由调用方设置
public class AuthDialog extends BaseDialog implements View.OnClickListener {
    TextView btnConfirm, btnCancel;
    /**
     * Held until initView runs; a setter call made after the view exists does not reach the
     * buttons.
     */
    private View.OnClickListener cancelOnClick,confrimOnClick;

    public AuthDialog() {
    }

    public void setCancelOnClick(View.OnClickListener cancelOnClick) {
        this.cancelOnClick = cancelOnClick;
    }

    public void setConfrimOnClick(View.OnClickListener confrimOnClick) {
        this.confrimOnClick = confrimOnClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_auth, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        btnConfirm = (TextView) view.findViewById(R.id.auth_btn_confirm);
        btnCancel = (TextView) view.findViewById(R.id.auth_btn_cancel);
        // If no listener was set, null is passed here and the button does nothing when tapped.
        btnConfirm.setOnClickListener(confrimOnClick);
        btnCancel.setOnClickListener(cancelOnClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置windows width_height
        int dialogWidth = DensityUtil.dip2px(getContext(), 250);
        int dialogHeight = DensityUtil.dip2px(getContext(), 145);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

    }

    @Override
    public void onClick(View v) {
    }
}
