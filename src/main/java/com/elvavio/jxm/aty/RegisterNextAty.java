/*
 * Runs the second registration step, where the user enters the SMS code. initView creates a
 * 60-second TimeCount and immediately calls sendVerificationCode, which starts that countdown and
 * asks the server to send the SMS. While the countdown runs, TimeCount keeps the resend button
 * disabled and shows the seconds left; onFinish re-enables it. Submitting posts only the SMS code,
 * and on success the user is sent to the login screen.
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

/**
 * 注册下一页
 * 
 */
public class RegisterNextAty extends BaseAty {

	/**
	 * 输入验证码
	 */
	private EditText etVerCode;

	/**
	 * 获取验证码
	 */
	private TextView btnGetVerCode;

	/**
	 * Copied from the input on each submit and read by register().
	 */
	private String mVerCode = "";

	/**
	 * 倒计时
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_register_next);
		initView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.forget_btn_getVerCode:
			sendVerificationCode();
			break;
		case R.id.forget_btn_commit:
			mVerCode = etVerCode.getText().toString();
			// Only emptiness is checked here, so the code's length and format are left to the
			// server.
			if (isValid(mVerCode)) {
				register();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 表单验证
	 */
	private boolean isValid(String msgCaptcha) {
		if (TextUtils.isEmpty(msgCaptcha)) {
			ToastUtil.showToast("验证码不能为空");
			etVerCode.requestFocus();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 注册账号
	 */
	private void register() {
		RequestParams params = new RequestParams();
		// Only the SMS code is posted; the phone and password were sent by the check request on
		// the previous screen.
		params.add("smsCode", mVerCode);

		// 提交短信验证码完成注册
		HttpUtil.getInstance().post(UrlPath.REGISTER, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							switch (response.getInt("ret")) {
							case Constant.SUCCESS:
								// 验证码输入正确 进入登录页面
								ToastUtil.showToast(response.getString("msg"));
								Intent intent = new Intent();
								intent.setClass(getApplication(),
										LoginAty.class);
								startActivity(intent);
								// finish() removes this step from the back stack before going to
								// the login screen.
								finish();
								break;
							default:
								ToastUtil.showToast(response.getString("msg"));
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Closes the progress dialog whether or not the response could be
							// parsed.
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

	// 初始化
	@Override
	protected void initView() {
		setTitle("注册页");
		etVerCode = (EditText) findViewById(R.id.forget_et_verCode);
		btnGetVerCode = (TextView) findViewById(R.id.forget_btn_getVerCode);
		// 60秒
		time = new TimeCount(60000, 1000);
		sendVerificationCode();
	}

	// 发送验证码
	private void sendVerificationCode() {
		// The countdown starts before the request is sent, so the button stays disabled for 60
		// seconds even if the send fails.
		time.start();

		RequestParams params = new RequestParams();
		HttpUtil.getInstance().get(UrlPath.REGISTERSMS, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.showToast(getResources().getString(
								R.string.API_POST_FAILURE));
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject result) {
						// Success is tested against the literal 0. A missing ret reads as -1
						// through optInt, so the server's msg (empty if absent) is shown instead.
						ToastUtil.showToast(result.optInt("ret", -1) == 0 ? "验证码已发送" : result.optString("msg"));
						super.onSuccess(statusCode, headers, result);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the ticks from touching the button after the screen is gone.
		time.cancel();
		super.onDestroy();
	}

	// 倒数计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the original label, colour and clickability are restored.
			btnGetVerCode.setText("获取验证码");
			btnGetVerCode.setTextColor(Color.rgb(180, 106, 37));
			btnGetVerCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetVerCode.setClickable(false);
			btnGetVerCode
					.setTextColor(getResources().getColor(R.color.gray));
			// Integer division drops the fraction. For example, 42,300 ms remaining shows 42
			// seconds.
			btnGetVerCode.setText("已发送（" + millisUntilFinished / 1000 + " 秒）");
		}
	}

}
