/*
 * Shows a message passed in the arguments, and its single button routes the user by whether a data
 * string came with it. Without data, it posts GO_MYINVEST and REFRESH_JXM on the default EventBus
 * and closes. With data, it closes, finishes the activity registered as InvestAty and opens
 * PayedOrderDetailAty with data as its json extra. onResume sizes the window to 250 by 100 dp.
 */
package com.elvavio.jxm.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.aty.productlist.PayedOrderDetailAty;
import com.elvavio.jxm.model.EventType;
import com.elvavio.jxm.utils.DensityUtil;

import de.greenrobot.event.EventBus;

public class RebackInfoDialog extends BaseDialog implements View.OnClickListener{
	TextView btnCancel;
	private String content = "";
	private String data = "";
	private TextView tvContent;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_pay_reback_info, container, false);
		// Must run before initView, which shows the content read here.
		getParams();
		initView(view);
		return view;
	}

	private void getParams() {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("content")) {
			content = bundle.getString("content");
			// data is read only when content is present, so arguments that carry data alone leave
			// it blank and take the event branch.
			data = bundle.getString("data");
		}
	}

	private void initView(View view) {
		btnCancel = (TextView) view.findViewById(R.id.pay_reback_btn_cancle);
		tvContent = (TextView) view.findViewById(R.id.pay_reback_comtent);
		tvContent.setText(content);
		btnCancel.setOnClickListener(this);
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
		switch (v.getId()) {
		case R.id.pay_reback_btn_cancle:
			if (TextUtils.isEmpty(data)) {
				// MyInvestFragment reloads its figures when it receives GO_MYINVEST.
				EventBus.getDefault().post(EventType.GO_MYINVEST);
				EventBus.getDefault().post(EventType.REFRESH_JXM);
				dismiss();
			} else {
				dismiss();
				MyApplication.getInstances().finishActivity("InvestAty");
				Intent intent = new Intent();
				intent.setClass(getContext(), PayedOrderDetailAty.class);
				intent.putExtra("json", data);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
