/*
 * Shows the start screen: a local HTML page, a banner and a splash image that scales up over one
 * second. When the splash animation starts, four image URLs are queued and shown in the
 * auto-scrolling banner. When it ends, the stored login flag decides whether to open the main
 * screen or the login screen, and this screen finishes either way. The register and login buttons
 * also open their screens directly, without finishing this one.
 */
package com.elvavio.jxm.aty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.SharedPreferencesUtil;
import com.elvavio.jxm.view.banner.Banner;
import com.elvavio.jxm.view.banner.BaseSliderView;
import com.elvavio.jxm.view.banner.DefaultSliderView;

import java.util.ArrayList;
import java.util.List;

public class StartAty extends BaseAty {

	/**
	 * Filled in onAnimationStart and passed to initBanner.
	 */
	private ArrayList<String> bannerList = new ArrayList<String>();

	/**
	 * banner
	 */
	private Banner banner;
	/**
	 * 未登录界面
	 */
	private RelativeLayout rlNoLogin;

	/**
	 * 显示加载webview
	 */
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_start);
		initView();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.start_btn_register:
			intent.setClass(getApplicationContext(), RegisterAty.class);
			startActivity(intent);
			break;
		case R.id.start_btn_go_login:
			intent.setClass(getApplicationContext(), LoginAty.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		// The left action-bar button is hidden because this is the entry screen.
		this.findViewById(R.id.actionbar_layout_btn_left).setVisibility(
				View.GONE);
		TextView tvTitle = (TextView) findViewById(R.id.actionbar_layout_tv_title);
		tvTitle.setText(R.string.app_name);
		
		// 加载h5界面
		wv = (WebView) findViewById(R.id.start_wv);
		// Loads a page bundled in the app's assets folder. The plain WebViewClient set next keeps
		// link navigation inside this WebView.
		wv.loadUrl("file:///android_asset/index/index.html");
		// 设置Web视图
		wv.setWebViewClient(new WebViewClient());
		
		rlNoLogin = (RelativeLayout) findViewById(R.id.start_rl_nologin);
		
		final ImageView ivStart = (ImageView) findViewById(R.id.start_iv_start);

		banner = (Banner) findViewById(R.id.banner);

		// 初始化动画
		Animation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(1000);

		ivStart.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// Each time this callback runs, four entries are appended to the list; initBanner
				// then rebuilds the sliders from the whole list.
				bannerList.add("http://test.example/images/zqhd.jpg");
				bannerList.add("http://test.example/images/zqhd.jpg");
				bannerList.add("http://test.example/images/zqhd.jpg");
				bannerList.add("http://test.example/images/zqhd.jpg");
				initBanner(bannerList);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 判断登陆状态为真为假，登陆过直接进入主页，否则进入登录页
				if (SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_STATE, false)) {
					ivStart.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MainAty.class);
					startActivity(intent);
					finish();
				} else {
					ivStart.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginAty.class);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	private void initBanner(List<String> urls) {
		// Existing sliders are removed first, so each call shows exactly the list passed in.
		banner.removeAllSlider();

		for (String url : urls) {
			// ScaleType.Fit is applied to each slide's image.
			DefaultSliderView textSliderView = new DefaultSliderView(mActivity);
			textSliderView.image(url).setScaleType(BaseSliderView.ScaleType.Fit);
			banner.addSlider(textSliderView);
		}

		banner.setIndicatorPosition(Banner.IndicatorPosition.Center_Bottom);
		banner.startAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll is stopped in onPause and restarted here, so the banner only advances while
		// the screen is visible.
		banner.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		banner.stopAutoScroll();
	}

}
