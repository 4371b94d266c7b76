/*
 * Shows a small fixed-size dialog that counts down ten seconds in one-second steps, updates its
 * text on each tick and dismisses itself when the count ends. The timer is created and started
 * with each new view and cancelled when that view is destroyed. onResume sizes the window to 250
 * by 100 dp.
 */
package com.elvavio.jxm.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.utils.DensityUtil;

public class RebackDialog extends BaseDialog implements View.OnClickListener{

	/**
	 * An inner class, not a static one, so its callbacks can reach the dialog's tv and dismiss.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			dismiss();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction, so 9,950 ms left shows as 9.
			tv.setText(millisUntilFinished / 1000 + " 秒之后返回结果");
		}
	}

	TimeCount time;
	private TextView tv;
	private String orderNo = "";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_pay_reback, container, false);
		tv = (TextView) view.findViewById(R.id.pay_reback_tv);
		// 10,000 ms in total, with a tick every 1,000 ms.
		time = new TimeCount(10000, 1000);// 构造CountDownTimer对象
		time.start();// 开始计时
		return view;
	}

	@Override
	public void onDestroyView() {
		// The next view starts its own countdown; this one must not dismiss a detached dialog.
		time.cancel();
		super.onDestroyView();
	}

	private void getParams() {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("orderNo")) {
			orderNo = bundle.getString("orderNo");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		int dialogWidth = DensityUtil.dip2px(this.getContext(), 250);
		int dialogHeight = DensityUtil.dip2px(this.getContext(), 100);
		getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
	}

	@Override
	public void onClick(View v) {
	}
}
