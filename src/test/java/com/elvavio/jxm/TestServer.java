package com.elvavio.jxm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.aty.LoginAty;

import java.util.concurrent.Callable;

import lendingserver.LendingServer;
import lendingserver.Store;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.robolectric.Robolectric;

/**
 * The in-process stand-in lending server that the tests talk to, and a wait for the app's
 * asynchronous calls, whose callbacks arrive on the main looper.
 */
public final class TestServer {

	private static LendingServer server;

	private TestServer() {
	}

	/** Starts the server once per sandbox and points HttpUtil.API at it (D1). */
	public static synchronized LendingServer get() {
		if (server == null) {
			server = LendingServer.start();
			System.setProperty("jxm.api", server.api());
		}
		return server;
	}

	/** Forgets the session cookie that HttpUtil's client kept from an earlier test. */
	public static void newSession() {
		((CookieStore) HttpUtil.getInstance().client.getHttpContext()
				.getAttribute(ClientContext.COOKIE_STORE)).clear();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Adds a user at the server and logs it in through LoginAty, as a user would: the app then
	 * holds its user info, its LOGIN_STATE and the session cookie.
	 */
	public static Store.User login(String phone, String password) throws Exception {
		Store.User user = get().store.addUser(phone, password);
		newSession();
		final LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_et_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return user;
	}
}
