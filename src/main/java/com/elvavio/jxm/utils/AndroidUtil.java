package com.elvavio.jxm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AndroidUtil {

	/**
	 * Opens the dialer with number filled in; the user places the call, so no CALL_PHONE
	 * permission is needed.
	 */
	public static void callPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// A context that is not an Activity has no task to start into, so NEW_TASK is required.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
