package com.elvavio.jxm.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elvavio.jxm.MyApplication;

/**
 * Toasts on the application context. Safe to call from any thread: off the main thread the toast
 * is posted to the main Looper (WebView JS-bridge callers).
 */
public class ToastUtil {

	public static void showToast(String msg) {
		showToast(msg, false);
	}

	/**
	 * @param isLong true shows the toast for the long duration
	 */
	public static void showToast(final String msg, boolean isLong) {
		// final, so the posted Runnable can capture it.
		final int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		// Toast.makeText needs a Looper thread, so a plain background thread must not call it
		// directly.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Uses the application context, so a toast can outlive the screen that asked for it.
			Toast.makeText(MyApplication.getInstances(), msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MyApplication.getInstances(), msg, duration).show();
				}
			});
		}
	}
}
