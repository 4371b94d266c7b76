package com.elvavio.jxm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavio.jxm.aty.MainAty;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lendingserver.Store;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Steps the setting, card and web tests share: screens opened as the app opens them. */
final class SettingSteps {
	static final String PASSWORD = "abc123";
	static final String CERT_NO = "11010519491231002X";

	/**
	 * Kept across js calls, and started again if it has died.
	 */
	private static HandlerThread bridge;

	private SettingSteps() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs a new user in and shows MainAty's setting tab. */
	static MainAty settings(String phone) throws Exception {
		TestServer.login(phone, PASSWORD);
		MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
		// Tab 2 is the setting tab.
		main.bottomMenu.getTabWidget().getChildAt(2).performClick();
		idle();
		return main;
	}

	static Store.User user(String phone) {
		return TestServer.get().store.user(phone);
	}

	/** Clicks the view and returns the intent of the screen the activity then starts. */
	static Intent next(Activity from, int id) throws Exception {
		// Cleared first, so started() cannot return a screen from an earlier step.
		drain(from);
		from.findViewById(id).performClick();
		return started(from);
	}

	/** Forgets the screens started so far. */
	static void drain(Activity from) {
		while (shadowOf(from).getNextStartedActivity() != null) {
			// started earlier
		}
	}

	/** Waits until the activity starts a screen (after a server reply, maybe) and returns its intent. */
	static Intent started(Activity from) throws Exception {
		final ShadowActivity shadow = shadowOf(from);
		// peek leaves the intent queued while waiting. The get below then takes it.
		TestServer.waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	/** Starts the screen the intent names, as the system does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// An unchecked cast: if the intent names another type, the caller fails when it uses the
		// result.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static CharSequence error(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getError();
	}

	/** A bound ICBC card and the holder's identity, as the web bind page leaves them at the server. */
	static Store.Card giveCard(Store.User user, String cardNo) {
		Store.Card card = new Store.Card("C" + cardNo, user.phone, cardNo);
		card.bankName = "工商银行";
		card.bankCode = "ICBC";
		card.transactLimit = 50000;
		card.dailyLimit = 200000;
		user.cards.add(card);
		user.realName = "张三";
		user.certNo = CERT_NO;
		return card;
	}

	/** The id of the user's session at the server. */
	static String sessionId(Store.User user) {
		for (Store.Session s : TestServer.get().store.sessions.values()) {
			// Compared by identity: the session must hold this very User object.
			if (s.user == user) {
				return s.id;
			}
		}
		// null when the user has no session.
		return null;
	}

	/**
	 * Calls a method of the object the page knows by this name as the page does: only methods
	 * marked @JavascriptInterface are reachable, and they run on the WebView's JavaBridge thread
	 * (a thread with its own looper), not on the main thread.
	 */
	static void js(WebView web, String name, String method, String... args) throws Exception {
		final Object target = shadowOf(web).getJavascriptInterface(name);
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		// getMethod finds only public methods taking exactly args.length Strings. It throws
		// NoSuchMethodException otherwise.
		final Method m = target.getClass().getMethod(method, types);
		assertNotNull(method + " is not reachable from the page", m.getAnnotation(JavascriptInterface.class));
		if (bridge == null || !bridge.isAlive()) {
			bridge = new HandlerThread("JavaBridge");
			bridge.start();
		}
		final Object[] values = args;
		final Exception[] thrown = new Exception[1];
		final CountDownLatch done = new CountDownLatch(1);
		// post returns false if the thread's looper has quit.
		assertTrue(new Handler(bridge.getLooper()).post(() -> {
			try {
				m.invoke(target, values);
			} catch (Exception e) {
				thrown[0] = e;
			}
			done.countDown();
		}));
		// False means the call did not finish within 10 s.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		if (thrown[0] != null) {
			// The method's own exception comes wrapped in InvocationTargetException.
			throw thrown[0];
		}
		// Runs what the method posted to the main thread before the caller checks the result.
		idle();
	}
}
