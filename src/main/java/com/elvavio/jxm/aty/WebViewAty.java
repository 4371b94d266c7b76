/*
 * Opens a URL passed in the Intent inside a WebView, titled with the "title" extra. onCreate reads
 * the extras first because initView uses them. Before loading the page, it stores the session ID
 * from the user info as a cookie for that URL, enables JavaScript and storage, turns off the cache
 * and tags the user agent.
 */
package com.elvavio.jxm.aty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;

/**
 * H5加载
 * 
 */
public class WebViewAty extends BaseAty {

	/**
	 * header标题
	 */
	private String mTitle = "";

	/**
	 * 相对的连接
	 */
	private String mUrl = "";

	/**
	 * Set up in initView to attach the session cookie to mUrl before the page loads.
	 */
	private CookieManager cookieManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_web);
		// Must run before initView, which reads mTitle and mUrl. If an extra is missing,
		// getStringExtra returns null and replaces the "" default.
		getIntentParams();
		initView();
	}

	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			mTitle = intent.getStringExtra("title");
			mUrl = intent.getStringExtra("url");
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {

		setTitle(mTitle);

		WebView webView = (WebView) findViewById(R.id.webView);
		TextView tvTitle = (TextView) findViewById(R.id.actionbar_layout_tv_title);
		tvTitle.setText(mTitle);
		// The left action-bar button simply closes this screen.
		findViewById(R.id.actionbar_layout_btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 同步会话 cookie
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The stored session ID string is passed as the cookie for mUrl. sync() pushes it to the
		// cookie store before loadUrl runs below.
		cookieManager.setCookie(mUrl, MyApplication.userInfo.getJsessionid());
		CookieSyncManager.getInstance().sync();

		// 设置webview
		webView.getSettings().setAllowFileAccess(true);
		WebSettings webSettings = webView.getSettings();
		// enable JS
		webSettings.setJavaScriptEnabled(true);
		// 设置缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAllowFileAccess(true);
		// set cache
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// 支持数据库
		webSettings.setDatabaseEnabled(true);
		// 能拼接 自定义标识
		String userAgentString = webSettings.getUserAgentString();
		// The suffix is appended to the default user-agent string, so the page can tell that it is
		// running inside this app.
		webSettings.setUserAgentString(userAgentString + "_HiH5Hybird");

		webView.setSaveEnabled(false);

		webView.setWebChromeClient(new WebChromeClient());

		webView.loadUrl(mUrl);

	}

}
