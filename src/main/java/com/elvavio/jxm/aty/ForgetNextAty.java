/*
 * Second screen of the login password reset, reusing the register-next layout with its commit
 * button relabelled. Opening it sends an SMS code at once and starts a 60-second countdown that
 * locks the resend button; a resend click does the same again. On commit the entered code is
 * posted to RESETLOGINPWD. A success ret shows the server's msg, opens LoginAty and finishes this
 * screen.
 */
package com.elvavio.jxm.aty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ProgressDialogUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetNextAty extends BaseAty {

	private EditText etVerCode;

	private String mVerCode = "";
	private TextView btnGetVerCode;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_register_next);

		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_btn_getVerCode:
			sendVerificationCode();
			break;
		case R.id.forget_btn_commit:
			mVerCode = etVerCode.getText().toString();

			if (isValid(mVerCode))
				resetPassword();
			break;

		default:
			break;
		}
	}

	/**
	 * Only checks that the code is not empty; its format is left to the server.
	 */
	private boolean isValid(String msgCaptcha) {
		boolean isValid = true;
		if (TextUtils.isEmpty(msgCaptcha)) {
			ToastUtil.showToast("验证码不能为空");
			etVerCode.requestFocus();

			isValid = false;
		}
		return isValid;
	}

	private void resetPassword() {
		RequestParams params = new RequestParams();
		// Only the code is sent; the phone and new password went with ForgetAty's check call
		// through the same shared client.
		params.add("msgCaptcha", mVerCode);
		HttpUtil.getInstance().post(UrlPath.RESETLOGINPWD, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							switch (response.getInt("ret")) {
							case Constant.SUCCESS:
								ToastUtil.showToast(response.getString("msg"));

								Intent intent = new Intent();
								intent.setClass(getApplication(),
										LoginAty.class);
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
							// Closes any progress dialog on both ret branches and also when the
							// JSON cannot be read.
							ProgressDialogUtil.close();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.showToast(getResources().getString(
								R.string.API_POST_FAILURE));
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	@Override
	protected void initView() {
		setTitle("重置登录密码");
		etVerCode = (EditText) findViewById(R.id.forget_et_verCode);
		btnGetVerCode = (TextView) findViewById(R.id.forget_btn_getVerCode);
		// 60000 ms in total with a tick every 1000 ms, so the resend button stays locked for about
		// a minute.
		time = new TimeCount(60000, 1000);

		((TextView) findViewById(R.id.forget_btn_commit)).setText("重置密码");
		
		// Sends right away, so the user does not have to tap resend the first time; time must be
		// created before this call.
		sendVerificationCode();
	}

	private void sendVerificationCode() {
		// The countdown starts before the request, so the button locks even when the send fails.
		time.start();
		RequestParams params = new RequestParams();
		HttpUtil.getInstance().get(UrlPath.LOGINPWDRESETSMS, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.showToast(getResources().getString(
								R.string.API_POST_FAILURE));
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					// A missing ret reads as -1 and takes the msg branch; a missing msg shows an
					// empty toast.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject result) {
						// ret 0 means sent; otherwise the server's msg says why not.
						ToastUtil.showToast(result.optInt("ret", -1) == 0 ? "验证码已发送" : result.optString("msg"));
						super.onSuccess(statusCode, headers, result);
					}

				});
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Inner class that updates btnGetVerCode every second. onDestroy cancels it, so no tick runs
	 * after the activity is gone.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetVerCode.setText("获取验证码");
			// Restores the original label and colour and makes the button clickable again, undoing
			// what each tick set.
			btnGetVerCode.setTextColor(Color.rgb(180, 106, 37));
			btnGetVerCode.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetVerCode.setClickable(false);
			btnGetVerCode.setTextColor(getResources().getColor(R.color.gray));
			// Integer division turns milliseconds into whole seconds; for example, 45300 shows 45.
			btnGetVerCode.setText("已发送（" + millisUntilFinished / 1000 + " 秒）");
		}
	}
}
