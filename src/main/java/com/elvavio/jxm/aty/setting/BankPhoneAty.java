/*
 * Shows the real-name and bank-card details the server holds and collects the phone number used to
 * bind that card. On open, initData asks REALSTATUSCHECK; only phase "3" together with
 * defaultCheckMode "01" fills the name, ID, card number, bank and province/city labels, and any
 * other combination closes the screen. next() posts the entered mobile number to BINDCARD and, on
 * success, opens BandCardAty to confirm the binding by SMS. Both requests handle
 * Constant.LinkOverTime the same way: they clear preferences, finish all activities and go to
 * StartAty.
 */
package com.elvavio.jxm.aty.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ProgressDialogUtil;
import com.elvavio.jxm.utils.SharedPreferencesUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证银行卡
 */
public class BankPhoneAty extends BaseAty {
	private TextView tvName, tvIdCard, tvBankNo, tvBankName, tvBankAddress;
	private EditText etPhone;
	/**
	 * Starts empty and is replaced by the field's text on each next() call.
	 */
	private String mPhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_bank_phone);
		initView();
		// initData must follow initView because its response handler writes into the label views
		// that initView looks up.
		initData();
	}

	/**
	 * 判断是否有资格绑卡
	 */
	private void initData() {
		HttpUtil.getInstance().get(UrlPath.REALSTATUSCHECK,
				new RequestParams(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Intent intent = new Intent();
							switch (response.getInt("ret")) {
							case Constant.SUCCESS:
								String phase = response.getString("phase");
								String defaultCheckMode = response
										.getString("defaultCheckMode");
								// getString never returns null: a missing key throws JSONException
								// before this point.
								if (phase.equals("3")
										&& defaultCheckMode.equals("01")) {
									tvIdCard.setText(response
											.getString("idNo"));
									tvName.setText(response.getString("name"));
									tvBankNo.setText(response
											.getString("cardNo"));
									tvBankName.setText(response
											.getString("bankName"));
									tvBankAddress.setText(response
											.getString("provinceName")
											+ " "
											+ response.getString("cityName"));
								} else {
									// The screen closes without showing any message when the
									// account does not meet the binding condition.
									finish();
								}
								break;
							case Constant.LinkOverTime:
								ToastUtil.showToast(response.getString("msg"));
								SharedPreferencesUtil.clear();
								MyApplication.getInstances()
										.finishAllActivity();
								intent.setClass(getApplicationContext(),
										StartAty.class);
								startActivity(intent);
								finish();
								break;
							default:
								ToastUtil.showToast(response.getString("msg"));
								break;
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bank_phone_iv_promote:
			ToastUtil.showToast("promote");
			break;
		case R.id.bank_phone_btn_next:
			next();
			break;
		case R.id.bank_phone_btn_web:
			ToastUtil.showToast("bank_phone_btn_web");
			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setTitle("验证银行卡");
		tvName = (TextView) findViewById(R.id.bank_phone_tv_name);
		tvIdCard = (TextView) findViewById(R.id.bank_phone_tv_idCard);
		tvBankNo = (TextView) findViewById(R.id.bank_phone_tv_bankNo);
		tvBankName = (TextView) findViewById(R.id.bank_phone_tv_bankName);
		tvBankAddress = (TextView) findViewById(R.id.bank_phone_tv_bankAddress);
		etPhone = (EditText) findViewById(R.id.bank_phone_et_phone);
	}

	/**
	 * 下一步
	 * 
	 */
	private void next() {
		mPhone = etPhone.getText().toString();
		// Only emptiness is checked here; the number's format is left to the server.
		if (!TextUtils.isEmpty(mPhone)) {
			RequestParams params = new RequestParams();
			params.add("mobile", mPhone);
			HttpUtil.getInstance().post(UrlPath.BINDCARD, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								Intent intent = new Intent();
								switch (response.getInt("ret")) {
								case Constant.SUCCESS:
									// A separate explicit intent opens the SMS confirmation step;
									// the outer intent is used only for the StartAty branch.
									Intent intent1 = new Intent(
											BankPhoneAty.this,
											BandCardAty.class);
									startActivity(intent1);
									finish();
									break;
								// For this code the server message is shown as an error on the
								// phone field, and the screen stays open so the user can correct
								// the number.
								case 100001:
									etPhone.setError(response.getString("msg"));
									etPhone.requestFocus();
									break;
								case Constant.LinkOverTime:
									ToastUtil.showToast(response.getString("msg"));
									SharedPreferencesUtil.clear();
									MyApplication.getInstances().finishAllActivity();
									
									intent.setClass(getApplicationContext(),
											StartAty.class);
									startActivity(intent);
									finish();
									break;
								default:
									ToastUtil.showToast(response.getString("msg"));
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Closes the progress dialog whether or not the response parsed.
								ProgressDialogUtil.close();
							}
							super.onSuccess(statusCode, headers, response);
						}
					});
		} else {
			etPhone.setError("信息不能为空");
			etPhone.requestFocus();
		}
	}
}
