/*
 * Stand-in for the outside SDK's ClientError (a 4xx answer), which the HTTP library release on
 * the build path lacks; written from the app's use (api/HttpUtil.java, an instanceof check).
 */
package com.android.volley;

public class ClientError extends ServerError {

	public ClientError(NetworkResponse networkResponse) {
		super(networkResponse);
	}

	public ClientError() {
		super();
	}
}
