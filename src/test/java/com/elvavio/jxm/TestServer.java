package com.elvavio.jxm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.aty.LoginAty;

import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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

	/** Requests that HttpUtil's client has been handed and not yet finished. */
	private static final AtomicInteger PENDING = new AtomicInteger();

	private TestServer() {
	}

	/** Starts the server once per sandbox and points HttpUtil.API at it. */
	public static synchronized LendingServer get() {
		// The field is static, so within one sandbox every test shares this server and what its
		// store holds.
		if (server == null) {
			server = LendingServer.start();
			System.setProperty("jxm.api", server.api());
		}
		return server;
	}

	/**
	 * Forgets the session cookie that HttpUtil's client kept from an earlier test, and counts the
	 * client's requests from now on, for settle.
	 */
	public static void newSession() {
		// The pool is replaced only once, so the count carries over between sessions and requests
		// still running stay counted.
		if (!(HttpUtil.getInstance().client.getThreadPool() instanceof CountingPool)) {
			HttpUtil.getInstance().client.setThreadPool(new CountingPool());
		}
		((CookieStore) HttpUtil.getInstance().client.getHttpContext()
				.getAttribute(ClientContext.COOKIE_STORE)).clear();
	}

	/**
	 * Waits until no request of the app is in flight and the main looper has run dry, five polls
	 * in a row: the JSON handlers parse a reply on a thread of their own before they post it.
	 */
	public static void settle() throws Exception {
		final int[] quiet = {0};
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A request leaves PENDING before its JSON handler posts the parsed reply, so one
				// quiet poll can come too early; five in a row, 50 ms apart, is about a quarter
				// second.
				boolean still = PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
				quiet[0] = still ? quiet[0] + 1 : 0;
				return quiet[0] >= 5;
			}
		});
	}

	/** A cached pool, as the client's own, that counts a request from the moment it is handed in. */
	private static class CountingPool extends ThreadPoolExecutor {
		CountingPool() {
			// No core threads, no bound and a hand-off queue: every request gets a thread at once
			// and never waits; idle threads end after 60 seconds.
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable command) {
			// The request is counted before its thread starts, so settle never sees a handed-in
			// request as zero.
			PENDING.incrementAndGet();
			super.execute(command);
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			// This runs even when the task threw, so the count always comes back down.
			PENDING.decrementAndGet();
		}
	}

	/**
	 * Runs the step while the reply of the API path breaks off, as when the network fails
	 * (LendingServer.down), and waits for what the step started.
	 */
	public static <T> T whileDown(String path, Callable<T> step) throws Exception {
		get().down.add(path);
		// The path leaves the down list in finally, so a failing step or settle cannot leave it
		// broken for later tests.
		try {
			T result = step.call();
			settle();
			return result;
		} finally {
			get().down.remove(path);
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// This is wall-clock time: the looper's clock is not advanced here, and only its due tasks
		// run.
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
		// Clears the last test's cookie so this login starts a session of its own.
		newSession();
		final LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_et_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The screen finishing is taken as a successful login; a refusal that leaves it
				// open ends in the timeout.
				return login.isFinishing();
			}
		});
		return user;
	}
}
