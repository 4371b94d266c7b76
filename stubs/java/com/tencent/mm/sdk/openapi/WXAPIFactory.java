/*
 * Stand-in for the outside SDK (messaging-app sharing), written from the app's calls
 * (utils/ShareWX.java).
 * It has only the members the app uses. Nothing is sent to another app and nothing is installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/**
	 * Every request sent through any api this factory made, oldest first, so a test can read
	 * what was shared.
	 */
	public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req == null) {
					return false;
				}
				SENT.add(req);
				return true;
			}
		};
	}
}
