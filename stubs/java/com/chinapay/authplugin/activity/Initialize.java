/*
 * Stand-in for the outside SDK (card-holder auth plugin), written from the app's calls
 * (aty/setting/AuthAty.java). It has only the members the app uses and contacts no one.
 */
package com.chinapay.authplugin.activity;

import android.app.Activity;
import android.os.Bundle;

import com.chinapay.authplugin.util.CPGlobaInfo;

/**
 * The plugin's entry activity. It keeps the request xml it was started with and finishes at
 * once. It makes a result only when a test chose one with setNextResult; otherwise
 * Utils.getPayResult() stays as it was (null after CPGlobaInfo.init()).
 */
public class Initialize extends Activity {

	/** The "authXml" extra of the last start. */
	public static volatile String lastAuthXml;

	private static volatile String nextResult;

	/**
	 * The result the next run of this activity hands to Utils.getPayResult(), e.g. a string
	 * containing "0000" for a passed check. Used once.
	 */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastAuthXml = getIntent().getStringExtra("authXml");
		String result = nextResult;
		nextResult = null;
		if (result != null) {
			CPGlobaInfo.payResult = result;
			CPGlobaInfo.cerType = result.indexOf("0000") > -1 ? "01" : null;
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
