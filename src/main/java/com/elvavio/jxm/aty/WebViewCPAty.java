/*
 * Hosts a web page with the title bar hidden. It opens the page by sending a POST with an empty
 * body to a fixed address, with JavaScript enabled and wide-viewport layout zoomed out to fit the
 * screen.
 */
package com.elvavio.jxm.aty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elvavio.jxm.R;

/**
 * 银行存管H5返回界面
 *
 */
public class WebViewCPAty extends BaseAty {

	/**
	 * 相对的连接
	 */
	private String mUrl = "";

	/**
	 * 相对参数
	 */
	private String mParams = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_web);
		getIntentParams();
		initView();
	}

	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			// These fields are read from the Intent, but initView posts to its own address and
			// does not use them.
			mUrl = intent.getStringExtra("url");
			mParams = intent.getStringExtra("params");
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {

		WebView webView = (WebView) findViewById(R.id.webView);
		findViewById(R.id.web_title).setVisibility(View.GONE);

		webView.getSettings().setJavaScriptEnabled(true);
		// Together with setLoadWithOverviewMode, this makes the page lay out at its own viewport
		// width and then zoom out to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setWebChromeClient(new WebChromeClient());

		// 请求的地址，提交的方式
		webView.postUrl("http://bianmin-test.chinapay.com/CPPayWeb/trans!certification.ac", "".getBytes());
	}

}
