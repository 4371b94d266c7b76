/*
 * Loads the URL from the intent's "url" extra in a WebView that carries the user's session cookie
 * and exposes this activity to page script under the name "app". Page script can call goBack,
 * outTime, goMyCards and setMoneyPsd to close the page, return to the start screen after a
 * timeout, open the bank-card screen or open the password screen. Links to the same host stay in
 * the WebView and others go to an external app. goMyCards first fetches the card list over HTTP
 * and hands it to MyCardAty as an extra.
 */
package com.elvavio.jxm.aty;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.setting.MyCardAty;
import com.elvavio.jxm.aty.setting.PasswordAty;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.SharedPreferencesUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 加载html页面（网址）
 * 
 */
public class WebViewHtmlAty extends BaseAty {

	private String mUrl = "";// 网址
	private CookieManager cookieManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_web);
		getIntentParams();
		initView();
	}

	@Override
	public void onClick(View v) {
	}

	/*
	 * 获得传过来的参数
	 */
	private void getIntentParams() {

		Intent intent = getIntent();
		if (intent != null) {
			// mUrl is used both as the cookie's URL and as the host that links are compared
			// against.
			mUrl = intent.getStringExtra("url");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {

		WebView wvWebView = (WebView) findViewById(R.id.webView);
		findViewById(R.id.web_title).setVisibility(View.GONE);

		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The session id from the global user info is stored as a cookie for mUrl and synced
		// before loading, so the page's requests carry the app's login.
		cookieManager.setCookie(mUrl, MyApplication.userInfo.getJsessionid());
		CookieSyncManager.getInstance().sync();

		wvWebView.getSettings().setAllowFileAccess(true);

		WebSettings webSettings = wvWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String ua = webSettings.getUserAgentString();
		// The suffix is added to the WebView's default user agent, so pages can read it from the
		// user agent string.
		webSettings.setUserAgentString(ua + "_HiH5Hybird");

		wvWebView.setSaveEnabled(false);

		// Each @JavascriptInterface method below becomes callable from page script as
		// app.methodName().
		wvWebView.addJavascriptInterface(this, "app");
		wvWebView.loadUrl(mUrl);
		wvWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只有本站页面留在带app接口的WebView里，其他网址交给浏览器打开
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
					// False lets the WebView load a link whose host equals mUrl's host; if both
					// hosts are null, TextUtils.equals also treats them as equal.
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// If no app can open the link, the error is only logged and true is still
					// returned, so the WebView does not load it either.
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	@JavascriptInterface
	public void goBack() {
		finish();
	}

	@JavascriptInterface
	public void outTime() {
		ToastUtil.showToast("连接超时，请重新登录");
		// Every activity is finished and stored preferences are cleared before StartAty is
		// started.
		MyApplication.getInstances().finishAllActivity();
		SharedPreferencesUtil.clear();
		Intent intent = new Intent();
		intent.setClass(WebViewHtmlAty.this, StartAty.class);
		startActivity(intent);
		finish();
	}

	@JavascriptInterface
	public void goMyCards() {
		myCard();
	}

	@JavascriptInterface
	public void setMoneyPsd() {
		Intent intent = new Intent(this, PasswordAty.class);
		// PasswordAty is opened in the Constant.SETTING mode and this page closes.
		intent.putExtra("type", Constant.SETTING);
		startActivity(intent);
		finish();
	}

	/** 我的银行卡 */
	private void myCard() {
		// The intent is built before the request and only started from the response callback.
		final Intent intent = new Intent();
		intent.setClass(WebViewHtmlAty.this, MyCardAty.class);
		HttpUtil.getInstance().get(UrlPath.MYBANKCARD, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Every branch closes this page, but a JSONException is only logged, so the
					// page stays open with nothing started.
					if (Constant.SUCCESS == response.getInt("ret")) {
						String listStr = "";
						if (response.has("data")) {
							JSONObject data = response.getJSONObject("data");
							// The card list is passed as text; if the response has no "data", the
							// extra is an empty string.
							listStr = data.getString("cardList");
						}
						intent.putExtra("data", listStr);
						startActivity(intent);
						finish();
					} else if (110001 == response.getInt("ret")) {
						intent.putExtra("data", "");
						startActivity(intent);
						finish();
					} else if (Constant.LinkOverTime == response.getInt("ret")) {
						ToastUtil.showToast(response.getString("msg"));
						MyApplication.getInstances().finishAllActivity();
						Intent intent = new Intent();
						intent.setClass(WebViewHtmlAty.this, StartAty.class);
						startActivity(intent);
						finish();
					} else {
						ToastUtil.showToast(response.getString("msg"));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
