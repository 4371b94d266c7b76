/*
 * Central network access for the app, using two separate HTTP stacks behind one lazily created
 * instance. requestGetJson builds a GET URL from API, a method path and a query map, and sends it
 * through a Volley queue; when the caller gives no error listener it shows a toast for the error
 * type. The post and get overloads send through a loopj AsyncHttpClient that keeps cookies in a
 * PreferencesCookieStore and adds a source parameter. Only the async client is given that cookie
 * store, so those cookies go with post and get calls but not with requestGetJson.
 */
package com.elvavio.jxm.api;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;

public class HttpUtil {

	private static HttpUtil mInstance;
	/**
	 * Read from the jxm.api system property when set, otherwise the built-in default. Every
	 * request method here appends its method path to this value, so it must end with a slash.
	 */
	public static final String API = System.getProperty("jxm.api", "https://m.lender.example/apps/api/");
	public static final String BASE_URL = "https://m.lender.example/";
	public static final String WEB_URL = "https://m.lender.example/index.html#";
	public AsyncHttpClient client = new AsyncHttpClient();
	private RequestQueue mRequestQueue;

	private HttpUtil() {
		mRequestQueue = Volley.newRequestQueue(MyApplication.getInstances());

		CookieStore cookieStore = new PreferencesCookieStore(
				MyApplication.getInstances());
		client.setCookieStore(cookieStore);
		// The timeout is in milliseconds, so each async request gets 10 seconds; Volley requests
		// keep Volley's own default.
		client.setTimeout(10000);
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call,
	 * so all callers share one queue and one cookie store.
	 */
	public static HttpUtil getInstance() {
		if (mInstance == null) {
			mInstance = new HttpUtil();
		}
		return mInstance;
	}

	public RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}

	public void requestGetJson(String method, Map<String, String> params,
			Response.Listener<JSONObject> listener, boolean isCache, String tag) {
		// Supplies a default error listener. Network, client and no-connection errors share one
		// message, while server, auth, parse and timeout errors each get their own. Any other
		// VolleyError shows nothing.
		requestGetJson(method, params, listener, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof NetworkError) {
					ToastUtil.showToast("请检查网络链接");
				} else if (error instanceof ClientError) {
					ToastUtil.showToast("请检查网络链接");
				} else if (error instanceof ServerError) {
					ToastUtil.showToast("服务器错误");
				} else if (error instanceof AuthFailureError) {
					ToastUtil.showToast("授权失败");
				} else if (error instanceof ParseError) {
					ToastUtil.showToast("数据解析失败");
				} else if (error instanceof NoConnectionError) {
					ToastUtil.showToast("请检查网络链接");
				} else if (error instanceof TimeoutError) {
					ToastUtil.showToast("链接超时，请稍后重试");
				}
			}
		}, isCache, tag);
	}

	/**
	 * The method name is appended to API, for example LIST gives ".../apps/api/product/list". The
	 * params map, when given, is added to the URL's query.
	 */
	public void requestGetJson(String method, Map<String, String> params,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, boolean isCache, String tag) {

		String url = API + method;

		Uri.Builder builder = Uri.parse(url).buildUpon();
		// A null map leaves the URL as API plus method; appendQueryParameter encodes each key and
		// value.
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
		}
		// The null request body means this GET sends no body; the response is parsed into a
		// JSONObject before the listener is called.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, builder.toString(), null, listener,
				errorListener);
		// The tag is used only by cancelRequest to cancel the matching requests. A null tag is not
		// rejected here.
		jsonObjectRequest.setShouldCache(isCache);
		jsonObjectRequest.setTag(tag);

		mRequestQueue.add(jsonObjectRequest);
	}

	public void cancelRequest(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	public void post(String method, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		// Adds source to the caller's params object, so params must not be null; each of the four
		// post and get overloads does the same.
		params.add("source", Constant.SOURCE);
		client.post(API + method, params, responseHandler);
	}

	public void post(String method, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		params.add("source", Constant.SOURCE);
		client.post(API + method, params, responseHandler);
	}

	public void get(String method, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		params.add("source", Constant.SOURCE);
		client.get(API + method, params, responseHandler);
	}

	public void get(String method, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		params.add("source", Constant.SOURCE);
		client.get(API + method, params, responseHandler);
	}
}
