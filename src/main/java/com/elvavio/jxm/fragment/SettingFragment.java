package com.elvavio.jxm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.R;

/**
 * The settings tab. Its rows (account security, my cards, service phone, about) route their
 * clicks through android:onClick="onClick" to MainAty.onClick; this fragment only shows them.
 */
public class SettingFragment extends BaseFragment {
	public static final String TAG = "SettingFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		initView(view);
		return view;
	}

	@Override
	protected void initView(View view) {
		// The shared action bar layout; its title shows the tab's name.
		TextView tvTitle = (TextView) view.findViewById(R.id.actionbar_layout_tv_title);
		tvTitle.setText(R.string.main_tab_setting);
		// A top-level tab has nothing to go back to, so the left button is hidden.
		view.findViewById(R.id.actionbar_layout_btn_left).setVisibility(View.GONE);
	}
}
