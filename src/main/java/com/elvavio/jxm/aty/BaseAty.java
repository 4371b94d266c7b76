/*
 * Base for the app's activities. It registers each activity with MyApplication for its lifetime,
 * replaces the action bar title with a custom layout, and routes title, back button and right
 * button changes into that layout. ForgetAty and ForgetNextAty call super.onCreate, then
 * setContentView, then their own initView.
 */
package com.elvavio.jxm.aty;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;

public abstract class BaseAty extends FragmentActivity {

	protected ActionBar actionBar;
	protected TextView actionBarRightButton;
	protected Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Paired with removeActivity in onDestroy, so each created activity is added once and
		// removed once.
		MyApplication.getInstances().addActivity(this);
		setActionBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstances().removeActivity(this);
	}

	protected void setActionBar() {
		// getActionBar returns null when the theme has no action bar; setTitle, showLeftBtn and
		// showRightBtn then do nothing, because each checks actionBar first.
		actionBar = getActionBar();
		if (actionBar != null) {
			// 自定义标题栏
			actionBar.setCustomView(R.layout.actionbar_layout);
			actionBar.setDisplayShowCustomEnabled(true);
			// 隐藏显示标题栏和home图标
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);

			// The back button is shown by default and finishes the activity when tapped;
			// subclasses call showLeftBtn(false) to hide it.
			showLeftBtn(true);
		}
	}

	protected void hideActionBar() {
		actionBar.setCustomView(0);
	}

	/**
	 * Overrides Activity.setTitle so the text goes into the custom layout's title view, since the
	 * native title is hidden above.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (actionBar != null) {
			TextView tvTitle = (TextView) actionBar.getCustomView()
					.findViewById(R.id.actionbar_layout_tv_title);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
	}

	@Override
	public void setTitle(int resId) {
		if (actionBar != null) {
			TextView tvTitle = (TextView) actionBar.getCustomView()
					.findViewById(R.id.actionbar_layout_tv_title);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(resId);
		}
	}

	/**
	 * 是否显示返回按钮
	 * 
	 * @param isShow
	 */
	public void showLeftBtn(boolean isShow) {
		if (actionBar != null) {
			if (isShow) {
				actionBar.getCustomView()
						.findViewById(R.id.actionbar_layout_btn_left)
						.setVisibility(View.VISIBLE);
				actionBar.getCustomView()
						.findViewById(R.id.actionbar_layout_btn_left)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			} else {
				actionBar.getCustomView()
						.findViewById(R.id.actionbar_layout_btn_left)
						.setVisibility(View.GONE);
			}
		}
	}

	public void showRightBtn(View.OnClickListener onClickListener) {
		if (actionBar != null) {
			// actionBarRightButton stays null until this is called.
			actionBarRightButton = (TextView) actionBar.getCustomView()
					.findViewById(R.id.actionbar_layout_btn_right);
			actionBarRightButton.setVisibility(View.VISIBLE);
			actionBarRightButton.setOnClickListener(onClickListener);
		}
	}

	protected abstract void initView();

	public abstract void onClick(View v);
}
