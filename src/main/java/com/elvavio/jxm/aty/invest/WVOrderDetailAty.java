/*
 * Shows an order-detail web page whose title and URL come from the launching Intent, inside a
 * WebView that has JavaScript and DOM storage enabled. Before loading, all cookies are cleared and
 * the user's session id is set as the cookie for that URL. The activity itself is exposed to page
 * scripts under the name "orderDetail". Through that name the page can switch the view to a
 * product detail page or trigger short toasts.
 */
package com.elvavio.jxm.aty.invest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.utils.ToastUtil;

public class WVOrderDetailAty extends BaseAty {
	private String mTitle = "";
	private String mUrl = "";
	private WebView wvWebView;
	private TextView tvTitle;
	private CookieManager cookieManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_web);
		getIntentParams();
		initView();
	}
	
	/**
	 * When there is no Intent, both fields keep their empty-string defaults.
	 */
	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			mTitle = intent.getStringExtra("title");
			mUrl = intent.getStringExtra("url");
		}
	}
	@Override
	public void onClick(View view) {
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void initView() {
		setTitle(mTitle);
		wvWebView = (WebView) findViewById(R.id.webView);
		tvTitle = (TextView) findViewById(R.id.actionbar_layout_tv_title);
		tvTitle.setText(mTitle);
		wvWebView.getSettings().setAllowFileAccess(true);// 设置允许访问文件
		wvWebView.getSettings().setJavaScriptEnabled(true);
		wvWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvWebView.getSettings().setAllowFileAccess(true);
		wvWebView.getSettings().setAppCacheEnabled(true);
		wvWebView.getSettings().setDomStorageEnabled(true);
		wvWebView.getSettings().setDatabaseEnabled(true);
		// Every public method below marked @JavascriptInterface can be called from page scripts as
		// orderDetail.<method>.
		wvWebView.addJavascriptInterface(this, "orderDetail");
		CookieSyncManager.createInstance(getApplicationContext());
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Old session and persistent cookies are removed first, so the cookie set next is the only
		// one held for mUrl.
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		cookieManager.setCookie(mUrl,
				MyApplication.userInfo.getJsessionid());
		findViewById(R.id.actionbar_layout_btn_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		wvWebView.getSettings().setUseWideViewPort(true);
		wvWebView.getSettings().setLoadWithOverviewMode(true);
		wvWebView.loadUrl(mUrl);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		wvWebView.setWebViewClient(new WebViewClient());

	}

	/**
	 * Renames the title bar, sets the session cookie for mUrl again, and replaces the current page
	 * with the detail page for productId.
	 */
	@JavascriptInterface
	public void productDetail(final String productId) {
		// The page calls in on its own thread; the views change on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvTitle.setText("产品详情");
				ToastUtil.showToast(productId);
				cookieManager.setCookie(mUrl,
						MyApplication.userInfo.getJsessionid());
				wvWebView.loadUrl("http://m.app.example/index.html#detail?pid="
						+ productId + "&android=true");
			}
		});
	}

	/**
	 * Like the other callbacks below, this only shows the value passed from the page as a toast.
	 */
	@JavascriptInterface
	public void pay(String data) {
		ToastUtil.showToast(data);
	}

	@JavascriptInterface
	public void productBuy(String productId) {
		ToastUtil.showToast(productId);
		
	}

	@JavascriptInterface
	public void loginOverTime() {
		ToastUtil.showToast("loginOverTime");
	}

	@JavascriptInterface
	public void goToMyInvest() {
		ToastUtil.showToast("goToMyInvest");
	}
}
