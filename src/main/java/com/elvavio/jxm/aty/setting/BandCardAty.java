/*
 * Confirms a bank-card binding by SMS: the user requests a code for the mobile number held in
 * MyApplication.userInfo, a 60-second TimeCount keeps the request button locked while it runs, and
 * the typed code is posted to the server. The server's "ret" field picks the next step: success
 * opens PasswordAty in SETTING mode; LinkOverTime clears stored preferences, finishes every
 * activity and returns to StartAty; any other value shows the server message. The countdown is
 * created in initView, so initView must run before the button is pressed or the activity is
 * destroyed.
 */
package com.elvavio.jxm.aty.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.elvavio.jxm.utils.StringUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名+绑银行卡
 *
 */
public class BandCardAty extends BaseAty {
	private static final String TAG = "BandCardAty";
	private TextView tvPromote;
	private TextView btnGetVerCode, btnNext;
	private EditText etVerCode;
	/**
	 * Countdown shared by sendVerificationCode, which starts it, and onDestroy, which cancels it
	 * so no later tick writes to the button of a destroyed activity.
	 */
	private TimeCount time;
	/**
	 * Holds the code read from the input by next(); it is overwritten on each tap.
	 */
	private String mVerCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_band_card);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running countdown so onTick and onFinish stop firing after the screen is
		// gone.
		time.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.band_card_btn_getVerCode:
			sendVerificationCode();
			break;
		case R.id.band_card_btn_finish:
			next();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setTitle("实名绑卡");
		tvPromote = (TextView) findViewById(R.id.band_card_tv_promote);
		// The number shown is the user id, formatted by StringUtil.formatPhone; the same id is
		// sent as "mobile" when a code is requested.
		tvPromote.setText("绑定银行卡需要短信确认，验证码已发送至手机："
				+ StringUtil.formatPhone(MyApplication.userInfo.getUserId())
				+ "，请按提示操作。");
		btnGetVerCode = (TextView) findViewById(R.id.band_card_btn_getVerCode);
		btnNext = (TextView) findViewById(R.id.band_card_btn_finish);
		etVerCode = (EditText) findViewById(R.id.band_card_et_verCode);
		// 60000 ms in total with a 1000 ms interval gives about one onTick per second for a
		// minute.
		time = new TimeCount(60000, 1000);// 验证码过期时间60秒
	}

	/**
	 * 发送手机验证码
	 */
	private void sendVerificationCode() {
		// The button is made unclickable before the request so a second tap cannot ask for another
		// code; only TimeCount.onFinish makes it clickable again, also when the request fails.
		btnGetVerCode.setClickable(false);
		// The countdown starts before the request and runs whatever the server answers.
		time.start();
		RequestParams params = new RequestParams();
		params.put("mobile", MyApplication.userInfo.getUserId());
		HttpUtil.getInstance().get(UrlPath.GETBINDCARDMSG, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.showToast(getResources().getString(R.string.API_POST_FAILURE));
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Shows the server's "msg"; if that key is missing, the JSONException
							// is printed and no toast appears.
							ToastUtil.showToast(response.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

				});
	}

	/**
	 * Drives the request button through its locked and unlocked states for one code window.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时结束
			btnGetVerCode.setText("重新验证");
			btnGetVerCode.setClickable(true);
			btnGetVerCode.setBackgroundResource(R.drawable.common_orange_radius_square);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Each tick reapplies the locked state and gray background, so the button stays
			// disabled for the whole window.
			btnGetVerCode.setClickable(false);
			btnGetVerCode.setBackgroundResource(R.drawable.common_gray_radius_square);
			// Integer division truncates, e.g. 12500 ms left displays as 12 seconds.
			btnGetVerCode.setText("已发送（" + millisUntilFinished / 1000 + " 秒）");
		}
	}

	/**
	 * 下一步
	 * 
	 */
	private void next() {
		mVerCode = etVerCode.getText().toString();
		// Only emptiness is checked; any non-empty text is sent to the server as "msgCode".
		if (TextUtils.isEmpty(mVerCode)) {
			etVerCode.setError("验证码不能为空");
			etVerCode.requestFocus();
		} else {
			RequestParams params = new RequestParams();
			params.add("msgCode", mVerCode);
			HttpUtil.getInstance().post(UrlPath.CHECKBINDCARDMSG, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								Intent intent = new Intent();
								switch (response.getInt("ret")) {
								case Constant.SUCCESS:
									intent.setClass(getApplicationContext(),
											PasswordAty.class);
									intent.putExtra("type", Constant.SETTING);
									startActivity(intent);
									finish();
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
								// Runs even when parsing throws, so the progress dialog is closed
								// before the base handler is called.
								ProgressDialogUtil.close();
							}
							super.onSuccess(statusCode, headers, response);
						}
					});
		}
	}
}
