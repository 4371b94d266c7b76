/*
 * Displays five preformatted figures, income, amount, rate, days and end date, taken as strings
 * from the fragment arguments, with a close control. onCreateView reads the arguments before
 * filling the text views, so arguments must be set before the view is created; without a bundle
 * the placeholder defaults are shown. A static getInstance hands out one shared instance, and
 * onResume sizes the window to 320 by 275 dp.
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

/**
 * 收益详情dialog
 */
public class IncomeDetailDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Shared by every getInstance call for the life of the process.
     */
    private static IncomeDetailDialog dialog;
    private TextView tvIncome;// 收益
    private TextView tvMoney;// 预计投资金额
    private TextView tvRate;// 利率
    private TextView tvDays;// 预计投资天数
    private TextView tvEnd;// 收益结束日期
    /**
     * These placeholders are shown only when no arguments bundle exists.
     */
    private String income = "0.00元";// 收益
    private String money = "0";// 预计投资金额
    private String rate = "0%";// 利率
    private String days = "0";// 预计投资天数
    private String end = "20**/01/01";// 收益结束日期

    public IncomeDetailDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_income_detail, container, false);
        getParams();
        initView(view);
        return view;
    }

    private void getParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With a bundle present, each missing key yields null and replaces its default, so the
            // matching text view shows empty text.
            income = bundle.getString("income");
            money = bundle.getString("money");
            rate = bundle.getString("rate");
            days = bundle.getString("days");
            end = bundle.getString("end");
        }
    }

    public static IncomeDetailDialog getInstance() {
        // Created once and returned on every later call, so all callers work on the same object.
        if (dialog == null) {
            dialog = new IncomeDetailDialog();
        }
        return dialog;
    }

    private void initView(View view) {
        view.findViewById(R.id.close).setOnClickListener(this);
        tvDays = (TextView) view.findViewById(R.id.days);
        tvMoney = (TextView) view.findViewById(R.id.money);
        tvRate = (TextView) view.findViewById(R.id.rate);
        tvEnd = (TextView) view.findViewById(R.id.end);
        tvIncome = (TextView) view.findViewById(R.id.income);
        // Text is written once here; changing the fields afterwards does not update the views.
        tvRate.setText(rate);
        tvIncome.setText(income);
        tvEnd.setText(end);
        tvDays.setText(days);
        tvMoney.setText(money);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // 设置windows width_height
        int dialogWidth = DensityUtil.dip2px(getContext(), 320);
        int dialogHeight = DensityUtil.dip2px(getContext(), 275);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }
}
