/*
 * Runs the phone-registration screen. When the screen is created, initView wires the widgets,
 * builds the tappable agreement text and loads the first image captcha. On submit, onClick copies
 * the form into fields, isValid checks them, and register posts them for a server check; if the
 * check succeeds the flow moves on to RegisterNextAty. Tapping either agreement link calls
 * getWebView4Data, which fetches that contract and opens it as an HTML page, or returns to
 * StartAty when the server reports a timed-out link. The captcha image is fetched again on tap and
 * after each rejected check.
 */
package com.elvavio.jxm.aty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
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

/**
 * 用户注册页面
 * 
 */
public class RegisterAty extends BaseAty {

	private static final String TAG = "RegisterAty";

	/**
	 * 验证码
	 */
	private EditText etCpatcha;
	/**
	 * Tapping this image requests a new captcha from the server; see initView.
	 */
	private ImageView ivCpatcha;

	/**
	 * 手机号
	 */
	private EditText etPhone;

	/**
	 * 密码
	 */
	private EditText etPassword;

	/**
	 * 邀请码
	 */
	private EditText etInvite;

	/**
	 * Shows the agreement sentence, whose two bracketed titles are clickable spans built in
	 * initView.
	 */
	private TextView tvWeb;

	/**
	 * 注册参数
	 */
	private String userId = "";
	/**
	 * These hold the values copied from the inputs on each submit, and register() reads these
	 * fields rather than the EditTexts, so onClick must refresh them before calling it.
	 */
	private String loginPwd = "";
	private String inviteCode = "";
	private String msgCaptcha = "";
	private String openId = "";

	/**
	 * 超文本
	 */
	private SpannableString msp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_register);
		initView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Register
		case R.id.register_btn_finish:
			/**
			 * Initialization parameters
			 */
			userId = etPhone.getText().toString();
			loginPwd = etPassword.getText().toString();
			inviteCode = etInvite.getText().toString();
			msgCaptcha = etCpatcha.getText().toString();
			// The invite code is copied but not validated; only phone, captcha and password must
			// pass before anything is sent.
			if (isValid(userId, loginPwd, msgCaptcha)) {
				/**
				 * Registration details form submission
				 */
				register();
			}
			break;

		// Login。
		case R.id.register_btn_go_login:
			// finish() removes this screen, so pressing back from the login page does not return
			// to registration.
			Intent intent = new Intent();
			intent.setClass(getApplication(), LoginAty.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {

		setTitle(R.string.register_title);

		showLeftBtn(false);

		etCpatcha = (EditText) findViewById(R.id.login_et_captcha);
		ivCpatcha = (ImageView) findViewById(R.id.login_iv_captcha);
		etPhone = (EditText) findViewById(R.id.register_et_phone);
		etPassword = (EditText) findViewById(R.id.register_et_password);
		etInvite = (EditText) findViewById(R.id.register_et_invite);
		tvWeb = (TextView) findViewById(R.id.register_tv_web);

		// The span offsets below are character indices into this sentence: 5 to 18 covers the
		// first bracketed title, and 19 to 28 covers the second title up to the end of the
		// 28-character string.
		msp = new SpannableString("注册即同意《网站注册协议（会员版）》和《合格投资人申明》");
		// Tapping the first title requests contract number "11"; the second span below requests
		// "12".
		msp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// 注册协议
				getWebView4Data("11");
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// The underline is turned off, so the links stand out only by the colour spans
				// added below.
				ds.setUnderlineText(false);
			}
		}, 5, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// 合格投资人申明
				getWebView4Data("12");
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		}, 19, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// These colour spans reuse the same ranges as the clickable spans, so the coloured text
		// matches exactly what can be tapped.
		msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), 5, 18,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), 19, 28,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight keeps a tapped span from flashing a background colour.
		tvWeb.setHighlightColor(Color.TRANSPARENT);
		tvWeb.setText(msp);
		// Without LinkMovementMethod, the ClickableSpans would not receive touch events.
		tvWeb.setMovementMethod(LinkMovementMethod.getInstance());

		ivCpatcha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initCpatcha();
			}
		});

		// Loads the first captcha as soon as the screen is built.
		initCpatcha();
	}

	/**
	 * 手机号注册账号
	 */
	private void register() {

		// Sends all four form values, including a possibly empty invite code, to the check
		// endpoint; this screen itself makes no final registration request.
		RequestParams params = new RequestParams();
		params.add("userId", userId);
		params.add("loginPwd", loginPwd);
		params.add("inviteCode", inviteCode);
		params.add("msgCaptcha", msgCaptcha);

		// 先验证是否验证码是否输入正确
		HttpUtil.getInstance().post(UrlPath.REGISTERCHECK, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// ret is read with getInt, so a missing or non-numeric ret throws
							// JSONException and is only logged; the finally block still closes the
							// dialog.
							switch (response.getInt("ret")) {
							case Constant.SUCCESS:
								// 验证码输入正确 进入下一页面
								Intent intent = new Intent();
								intent.setClass(getApplication(),
										RegisterNextAty.class);
								startActivity(intent);
								// finish() drops this form from the back stack once the check
								// succeeds.
								finish();
								break;
							default:
								// 如果注册有误，请刷新验证码
								ToastUtil.showToast(response.getString("msg"));
								// After a rejected attempt, the message from the server is shown
								// and a fresh captcha image is requested, so the user must type
								// the new code.
								initCpatcha();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs on success, on a server error and on a parse failure, so the
							// progress dialog is closed in all three cases.
							ProgressDialogUtil.close();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Network or HTTP failures show a generic message and keep the current
						// captcha.
						ToastUtil.showToast(getResources().getString(
								R.string.API_POST_FAILURE));
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 表单验证
	 */
	private boolean isValid(String userId, String loginPwd, String msgCaptcha) {
		// The checks run in order (phone, captcha, empty password, then password format), and only
		// the first failure is reported. For example, a valid phone with an empty captcha shows
		// only the captcha toast, even if the password is also empty.
		if (isValidPhone(userId)) {
			if (TextUtils.isEmpty(msgCaptcha)) {
				ToastUtil.showToast("验证码不能为空");
			} else if (TextUtils.isEmpty(loginPwd)) {
				etPassword.setError("密码不能为空");
				etPassword.requestFocus();
			} else if (!StringUtil.isValidPassword(loginPwd)) {
				etPassword.setError("密码格式不对");
				etPassword.requestFocus();
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 手机号验证
	 */
	private boolean isValidPhone(String phone) {
		// An empty phone field and a badly formed number get the same error message and focus.
		if (TextUtils.isEmpty(phone)) {
			etPhone.setError("手机号格式不正确");
			etPhone.requestFocus();
		} else if (phone.length() == 11 && phone.startsWith("1")) {
			return true;
		} else {
			etPhone.setError("手机号格式不正确");
			etPhone.requestFocus();
		}
		return false;
	}

	/**
	 * 注册协议和合格投资人申请
	 */
	private void getWebView4Data(String contractNo) {

		RequestParams params = new RequestParams();
		// contractNo is "11" for the registration agreement and "12" for the investor statement;
		// see the spans in initView.
		params.put("contractNo", contractNo);

		HttpUtil.getInstance().get(UrlPath.GETCONTRACT, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// One Intent serves both the viewer branch and the timeout branch, and
							// only its target class differs.
							Intent intent = new Intent();
							switch (response.getInt("ret")) {
							case Constant.SUCCESS:
								JSONObject data = response
										.getJSONObject("data");
								String title = data
										.getString("contractTitle");
								String contractInfo = data
										.getString("contractInfo");
								intent.setClass(getApplicationContext(),
										WebViewDataAty.class);
								// The page is built as a fixed HTML head and body prefix, then the
								// server's contractInfo markup, then UrlPath.htmlEnd;
								// WebViewDataAty receives it as a string, not as a URL.
								intent.putExtra(
										"data",
										"<!DOCTYPE html>\n<html data-design-width=\"640\">\n\n<head>\n    <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n    <meta charset=\"utf-8\">\n    <meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\">\n    <meta content=\"yes\" name=\"apple-mobile-web-app-capable\">\n    <meta content=\"yes\" name=\"apple-touch-fullscreen\">\n    <meta content=\"telephone=no,email=no\" name=\"format-detection\">\n    <link href=\"favicon.ico\" type=\"image/x-icon\" rel=icon>\n    <link rel=\"stylesheet\" href=\"./css/hih5/base.css\">\n    <link rel=\"stylesheet\" href=\"./css/jxm/main.css?v=1.04\">\n    <title>示例应用</title>\n    <body>\n        <header id=\"header\"></header>\n        <section id=\"container\"></section>\n        <footer id=\"footer\"></footer>\n        <section id=\"hiui\"></section>\n        <script type=\"text/javascript\" src=\"./js/hih5/hih5.js\"></script>\n        <script type=\"text/javascript\" src=\"./js/hih5/require.js\"></script>\n        <script type=\"text/javascript\" src=\"./js/jxm/config/config.js\"></script>\n        <script type=\"text/javascript\">\n            App.start(window.global_config)\n        </script>"
												+ contractInfo
												+ UrlPath.htmlEnd);
								intent.putExtra("title", title);
								startActivity(intent);
								break;
							// When the server reports a timed-out link, every activity tracked by
							// the application is finished and the start screen is opened again.
							case Constant.LinkOverTime:
								ToastUtil.showToast(response
										.getString("msg"));
								// 关闭所有activity
								MyApplication.getInstances()
										.finishAllActivity();
								intent.setClass(RegisterAty.this,
										StartAty.class);
								startActivity(intent);
								finish();
								break;
							default:
								ToastUtil.showToast(response
										.getString("msg"));
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/**
	 * 加载验证码
	 */
	private void initCpatcha() {
		// Both the captcha image and its input are made visible before the request, regardless of
		// whether the image later loads.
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
								// captchaData is Base64 image bytes. If BitmapFactory cannot
								// decode them, it returns null and the image view is cleared.
								byte[] decodedImageInBytes = Base64.decode(
										response.getJSONObject("data")
												.getString("captchaData"),
										Base64.DEFAULT);
								Bitmap myImage = BitmapFactory
										.decodeByteArray(decodedImageInBytes,
												0, decodedImageInBytes.length);
								ivCpatcha.setImageBitmap(myImage);
								break;
							// Any non-success ret leaves the previous image in place without a
							// message.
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
