/*
 * Asks the user to confirm a phone call: confirm dials the number from the call_phone string
 * resource through AndroidUtil.callPhone and closes, cancel only closes. Both buttons route to
 * this fragment's onClick, which picks the action by view id, and the window is resized to 250 by
 * 105 dp on each resume.
 */
package com.elvavio.jxm.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.utils.AndroidUtil;
import com.elvavio.jxm.utils.DensityUtil;

/**
 * 拨打电话确认dialog
 */
public class CallPhoneDialog extends BaseDialog implements View.OnClickListener {
    TextView btnConfirm, btnCancel;

    public CallPhoneDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_callphone, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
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
                // The number comes from resources, not from arguments, so every instance dials the
                // same number.
                AndroidUtil.callPhone(getContext(), getString(R.string.call_phone));
                dismiss();
                break;
            case R.id.call_phone_btn_cancel:
                dismiss();
                break;
        }
    }
}
