package com.elvavio.jxm.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvavio.jxm.R;

/**
 * Base of the app's dialogs: no title, the shared dialog style, and the host activity in
 * mActivity. Subclasses inflate their content in onCreateView and size the window in onResume.
 */
public abstract class BaseDialog extends DialogFragment {

	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set on attach, so it is null before the dialog is attached.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before the dialog is created, which is why it is called in onCreate.
		setStyle(STYLE_NO_TITLE, R.style.BaseDialogStyle);
	}
}
