/*
 * Shows an HTML string handed over in the launching intent inside a WebView, with a title from a
 * second extra shown in the action bar. onCreate sets the layout, copies the "title" and "data"
 * extras into fields, and then builds the view from those fields.
 */
package com.elvavio.jxm.aty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvavio.jxm.R;

/**
 * 通过web页面加载（数据）
 * 
 */
public class WebViewDataAty extends BaseAty {

	private String mTitle = "";// 标题
	private String mData = "";// 数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_web);
		// Must run before initView, which reads mTitle and mData; a missing extra makes
		// getStringExtra return null, replacing the empty default.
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
			mTitle = intent.getStringExtra("title");
			mData = intent.getStringExtra("data");
		}
	}

	@Override
	protected void initView() {

		this.setTitle(mTitle);
		WebView wvWebView = (WebView) findViewById(R.id.webView);

		TextView tvTitle = (TextView) findViewById(R.id.actionbar_layout_tv_title);
		tvTitle.setText(mTitle);

		// The left action-bar button only closes this screen.
		findViewById(R.id.actionbar_layout_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		wvWebView.getSettings().setJavaScriptEnabled(true);
		wvWebView.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
		wvWebView.getSettings().setLoadWithOverviewMode(true);// 将图片调整到适合webview的大小
		wvWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		wvWebView.setWebChromeClient(new WebChromeClient());
		// With a null base URL the string is rendered as text/html decoded as UTF-8, so the markup
		// needs no page of its own.
		wvWebView.loadDataWithBaseURL(null, mData, "text/html", "UTF-8", null);// utf-8中文
	}
}
