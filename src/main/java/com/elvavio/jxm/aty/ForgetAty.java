/*
 * First screen of the login password reset. On start it fetches an image captcha and shows it, and
 * tapping the image fetches a new one. On the commit click it reads phone, new password and
 * captcha, validates phone, then captcha, then password, and posts them to LOGINPWDRESETCHECK. A
 * success ret opens ForgetNextAty and closes this screen; any other ret shows the server's msg.
 */
package com.elvavio.jxm.aty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ProgressDialogUtil;
import com.elvavio.jxm.utils.StringUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetAty extends BaseAty {

	private EditText etPhone;
	private EditText etPassword;
	private EditText etCpatcha;
	private ImageView ivCpatcha;
	/**
	 * Hold the last submitted input; each commit click fills them before validation, and
	 * resetPassword reads them.
	 */
	private String mPhone = "", mPassword = "", mVerCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_forget);

		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_btn_commit:
			mPhone = etPhone.getText().toString();
			mPassword = etPassword.getText().toString();
			mVerCode = etCpatcha.getText().toString();

			if (isValid(mPhone, mPassword, mVerCode))
				resetPassword();
			break;

		default:
			break;
		}
	}

	/**
	 * Stops at the first failing check and marks only that field, so at most one error shows per
	 * click. The captcha error is a toast because that field gets no error text.
	 */
	private boolean isValid(String userId, String loginPwd, String picCaptcha) {

		if (isValidPhone(userId)) {
			if (TextUtils.isEmpty(picCaptcha)) {
				ToastUtil.showToast("验证码不能为空");
			} else {
				if (TextUtils.isEmpty(loginPwd)) {
					etPassword.setError("密码不能为空");
					etPassword.requestFocus();
				} else {
					// Emptiness is checked first, so an empty password gets its own message before
					// StringUtil's format rule is applied.
					if (!StringUtil.isValidPassword(loginPwd)) {
						etPassword.setError("密码格式不对");
						etPassword.requestFocus();
					} else
						return true;
				}
			}
		}
		return false;
	}

	private void resetPassword() {
		RequestParams params = new RequestParams();
		params.add("mobile", mPhone);
		params.add("newPassword", mPassword);
		params.add("picCaptcha", mVerCode);
		// Goes through HttpUtil's async client, which adds source and shares its cookie store with
		// the captcha request.
		HttpUtil.getInstance().post(UrlPath.LOGINPWDRESETCHECK, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							switch (response.getInt("ret")) {
							case Constant.SUCCESS:
								Intent intent = new Intent();
								intent.setClass(getApplication(),
										ForgetNextAty.class);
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
							// Closes any progress dialog whether or not the JSON can be read. A
							// JSONException is only logged, so a missing ret shows nothing.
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
		setTitle(R.string.forget_title);
		etPhone = (EditText) findViewById(R.id.forget_et_phone);
		etPassword = (EditText) findViewById(R.id.forget_et_password);
		etCpatcha = (EditText) findViewById(R.id.login_et_captcha);
		ivCpatcha = (ImageView) findViewById(R.id.login_iv_captcha);
		ivCpatcha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initCpatcha();
			}
		});

		initCpatcha();
	}

	private boolean isValidPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			etPhone.setError("手机号不能为空");
			etPhone.requestFocus();
		} else {
			// Checks only length and first character: 13800138000 has 11 characters and starts
			// with 1, so it passes, while 1380013800 has 10 and fails.
			if (phone.length() != 11 || !phone.startsWith("1")) {
				etPhone.setError("手机号格式不对");
				etPhone.requestFocus();
			} else
				return true;
		}
		return false;
	}

	private void initCpatcha() {
		ivCpatcha.setVisibility(View.VISIBLE);
		etCpatcha.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		HttpUtil.getInstance().get(UrlPath.GETCAPTCHA, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							switch (response.getInt("ret")) {
							case Constant.SUCCESS:
								// The captcha arrives as Base64 text in data.captchaData and is
								// decoded into bytes. If those bytes are not an image,
								// decodeByteArray returns null and the view is cleared. Any other
								// ret keeps the previous image.
								byte[] decodedImageInBytes = Base64.decode(
										response.getJSONObject("data")
												.getString("captchaData"),
										Base64.DEFAULT);
								Bitmap myImage = BitmapFactory
										.decodeByteArray(decodedImageInBytes,
												0, decodedImageInBytes.length);
								ivCpatcha.setImageBitmap(myImage);
								break;

							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

				});
	}
}
