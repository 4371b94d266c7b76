package com.elvavio.jxm.utils;

import android.util.Log;

/**
 * android.util.Log behind a switch; set DEBUG false to silence the app's logging.
 */
public class MyLog {

	/**
	 * A compile-time constant, so setting it false drops the Log calls from the build.
	 */
	public static final boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
}
