package com.elvavio.jxm.api;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

/**
 * Cookie store kept in SharedPreferences, so the session cookie survives a restart and is shared
 * by every call of HttpUtil's client. loopj's store does the work.
 */
public class PreferencesCookieStore extends PersistentCookieStore {

	/**
	 * Nothing is overridden; it behaves exactly as PersistentCookieStore.
	 */
	public PreferencesCookieStore(Context context) {
		super(context);
	}
}
