/*
 * Stand-in for the outside SDK (card-holder auth plugin), written from the app's calls
 * (aty/setting/AuthAty.java). It has only the members the app uses and contacts no one.
 */
package com.chinapay.authplugin.util;

public class Utils {

	private static String packageName;

	private Utils() {
	}

	public static void setPackageName(String name) {
		packageName = name;
	}

	/**
	 * The result of the last plugin run; null until the plugin set one, and again after
	 * CPGlobaInfo.init().
	 */
	public static String getPayResult() {
		return CPGlobaInfo.payResult;
	}

	/**
	 * The ID type of the last successful check ("01", an identity card); null otherwise.
	 */
	public static String getCerType() {
		return CPGlobaInfo.cerType;
	}
}
