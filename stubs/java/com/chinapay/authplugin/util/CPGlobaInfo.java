/*
 * Stand-in for the outside SDK (card-holder auth plugin), written from the app's calls
 * (aty/setting/AuthAty.java). It has only the members the app uses and contacts no one.
 */
package com.chinapay.authplugin.util;

public class CPGlobaInfo {

	/** Written by the plugin's Initialize activity, read through Utils. */
	public static volatile String payResult;
	public static volatile String cerType;

	private CPGlobaInfo() {
	}

	/**
	 * Forgets the last result.
	 */
	public static void init() {
		payResult = null;
		cerType = null;
	}
}
