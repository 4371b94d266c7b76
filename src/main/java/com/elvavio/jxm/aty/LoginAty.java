/*
 * Runs the login screen: a tap on the login button copies the phone, password and captcha fields
 * into instance fields, checks them with isValid and isValidPhone, and then login() posts them to
 * the server. When the server returns success, the user record is saved both globally and in
 * preferences, a flag marks the user as logged in, and MainAty opens. When it returns any other
 * code, a persisted error flag is set and a captcha is fetched. That flag decides whether the
 * captcha is shown on the next start and whether it is required.
 */
package com.elvavio.jxm.aty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.model.LocalUserInfo;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.MyLog;
import com.elvavio.jxm.utils.SharedPreferencesUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginAty extends BaseAty {
	private final static String TAG = "LoginAty";
	private EditText etCpatcha;
	private EditText etPhone;
	private EditText etPassword;
	private ImageView ivCpatcha;
	private ImageView ivEye;
	/**
	 * Tracks the eye toggle. Each tap flips it and swaps both the icon and the password field's
	 * input type.
	 */
	private boolean isPasswordShown = false;
	/**
	 * These three fields are filled in onClick just before login(). login() sends them, and its
	 * callback later reads userId again.
	 */
	private String userId = "";
	private String loginPwd = "";
	private String captcha = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_login);
		initView();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_btn_forget:
			intent.setClass(getApplicationContext(), ForgetAty.class);
			startActivity(intent);
			break;
		case R.id.login_btn_register:
			intent.setClass(getApplicationContext(), RegisterAty.class);
			startActivity(intent);
			break;
		case R.id.login_btn_login:
			userId = etPhone.getText().toString();
			loginPwd = etPassword.getText().toString();
			captcha = etCpatcha.getText().toString();
			if(isValid(userId, loginPwd, captcha)) {
				login();
			}
			break;
		case R.id.eye:
			if(isPasswordShown) {
				isPasswordShown = false;
				ivEye.setImageResource(R.drawable.common_iv_eye_nor);
				// The class and variation flags occupy separate bits, so adding them gives the
				// same value as combining them with OR: masked text input.
				etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD+InputType.TYPE_CLASS_TEXT);
			} else {
				isPasswordShown = true;
				ivEye.setImageResource(R.drawable.common_iv_eye_sel);
				etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setTitle(R.string.login_title);
		showLeftBtn(false);
		etPhone = (EditText) findViewById(R.id.login_et_phone);
		etPassword = (EditText) findViewById(R.id.login_et_password);
		// Prefills the phone field with the number saved by the last successful login
		// (setFirstPhone in login()).
		etPhone.setText(MyApplication.userInfo.getFirstPhone());
		etCpatcha = (EditText) findViewById(R.id.login_et_captcha);
		ivCpatcha = (ImageView) findViewById(R.id.login_iv_captcha);
		ivEye = (ImageView) findViewById(R.id.eye);
		// The error flag is set by a failed login and cleared by a successful one. While it is
		// set, the captcha is shown and loaded as soon as the screen opens.
		if (SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_ERR_STATE, false)) {
			initCpatcha();
		}
		// Each tap on the image requests a fresh captcha.
		ivCpatcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initCpatcha();
			}
		});
	}
	
	/**
	 * Makes the captcha widgets visible, then fetches the image. Only a success code is handled:
	 * data.captchaData is Base64-decoded into bytes and then into a bitmap. Other codes and JSON
	 * errors leave the current image as it is.
	 */
	private void initCpatcha(){
		ivCpatcha.setVisibility(View.VISIBLE);
		etCpatcha.setVisibility(View.VISIBLE);
		HttpUtil.getInstance().get(UrlPath.GETCAPTCHA,new RequestParams(),
				new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if(response.getInt("ret")==Constant.SUCCESS){
								JSONObject data = response.getJSONObject("data");
								byte[] decodedImageInBytes = Base64.decode(data.getString("captchaData"), Base64.DEFAULT); 
								Bitmap myImage = BitmapFactory.decodeByteArray(decodedImageInBytes, 0, 
										decodedImageInBytes.length);
								ivCpatcha.setImageBitmap(myImage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}
		});
	}
	
	private void login() {
		RequestParams params = new RequestParams();
		params.add("userId", userId);
		params.add("loginPwd", loginPwd);
		params.add("captcha", captcha);
		HttpUtil.getInstance().post(UrlPath.LOGIN, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Success stores the user and leaves the screen. Every other code takes the
					// default branch.
					switch(response.getInt("ret")) {
					case Constant.SUCCESS:
						// Clears the error flag so that a captcha is no longer required, and marks
						// the session as logged in.
						SharedPreferencesUtil.set(Constant.SP_KEY_LOGIN_ERR_STATE, false);
						SharedPreferencesUtil.set(Constant.SP_KEY_LOGIN_STATE, true);
						Gson gson = new Gson();
						LocalUserInfo userInfo = gson.fromJson(
								response.getJSONObject("data").toString(),
								LocalUserInfo.class);
						userInfo.setFirstPhone(userId);
						// The header text has the form "Set-Cookie: value". If several headers
						// match, the last one overwrites the earlier ones.
						for (Header header : headers) {
							if (header.toString().contains("Set-Cookie")) {
								// strip the leading "Set-Cookie: "
								userInfo.setJsessionid(header.toString().substring(12));
							}
						}
						// Keeps the in-memory copy and the stored copy in step.
						MyApplication.userInfo = userInfo;
						SharedPreferencesUtil.set(Constant.SP_KEY_LOCAL_USER_INFO, userInfo);
						// A non-empty bind message takes priority over the server's generic msg.
						if (TextUtils.isEmpty(userInfo.getBindResultMsg())) {
							ToastUtil.showToast(response
									.getString("msg"));
						} else {
							ToastUtil.showToast(userInfo.getBindResultMsg());
						}
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MainAty.class);
						startActivity(intent);
						// Closes the start screen and this screen so that neither stays behind
						// MainAty.
						MyApplication.getInstances().finishActivity("StartAty");
						finish();
						break;
					default:
						// A failed login makes the captcha visible at once and required by isValid
						// from now on.
						SharedPreferencesUtil.set(Constant.SP_KEY_LOGIN_ERR_STATE, true);
						initCpatcha();
						ToastUtil.showToast(response
								.getString("msg"));
						break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Network or HTTP failures only show a message. They do not touch the error flag.
				ToastUtil.showToast(getResources().getString(
						R.string.API_POST_FAILURE));
				MyLog.d("登录时failure的错误：", throwable.toString());
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	/**
	 * The checks run in a fixed order: phone first, then password, then captcha. Only the first
	 * failing field gets an error and the focus. The captcha is required only when the error flag
	 * is set; with the flag false, an empty captcha still passes.
	 */
	private boolean isValid(String phone, String password, String captcha) {
		boolean isValid = false;
		if(isValidPhone(phone)) {
			if(TextUtils.isEmpty(password)) {
				etPassword.setError("密码不能为空");
				etPassword.requestFocus();
			} else if(SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_ERR_STATE, false)
					&& TextUtils.isEmpty(captcha)) {
				ToastUtil.showToast("验证码不能为空");
				etCpatcha.requestFocus();
			} else {
				isValid = true;
			}
		}
		return isValid;
	}
	
	/**
	 * Only the length and the first character are checked. For example, "13800000000" passes,
	 * while "23800000000" or a 10-character number sets the format error.
	 */
	private boolean isValidPhone(String phone) {
		boolean isValid = false;
		if(TextUtils.isEmpty(phone)) {
			etPhone.setError("手机号不能为空");
			etPhone.requestFocus();
		} else if(phone.length()==11&&phone.startsWith("1")) {
			isValid = true;
		} else {
			etPhone.setError("手机号格式不对");
			etPhone.requestFocus();
		}
		return isValid;
	}

}
