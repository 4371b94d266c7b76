/*
 * Drives the real account screens under Robolectric against a TestServer whose Store all the tests
 * share, so each test makes its own users with fresh numbers from phone(). The helpers click a
 * button, wait with TestServer.waitFor until the asynchronous reply has had its effect (a started
 * screen, a toast, a new captcha image, a stored SMS code), and then build the next screen from
 * the intent Robolectric recorded. Captcha answers and SMS codes are read back from the store. The
 * assertions pin both the local field checks and the server's refusals.
 */
package com.elvavio.jxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.aty.ForgetAty;
import com.elvavio.jxm.aty.ForgetNextAty;
import com.elvavio.jxm.aty.LoginAty;
import com.elvavio.jxm.aty.MainAty;
import com.elvavio.jxm.aty.RegisterAty;
import com.elvavio.jxm.aty.RegisterNextAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.aty.WebViewDataAty;
import com.elvavio.jxm.aty.setting.UserInfoAty;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import lendingserver.Store;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, reset the login password, log out, and HttpUtil's Volley GET. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	/**
	 * Counter behind phone(). It is static, so it keeps counting across the test methods that run
	 * in the same loaded class.
	 */
	private static int serial;
	private Store store;

	@Before
	public void setUp() {
		store = TestServer.get().store;
		TestServer.newSession();
	}

	@Test
	public void registerThenLogIn() throws Exception {
		// The inviter must exist before registering, so that its invite code can be accepted.
		Store.User inviter = store.addUser(phone(), "abc123");
		String phone = phone();
		RegisterAty register = open(loginAty(), R.id.login_btn_register, RegisterAty.class);
		fill(register, R.id.register_et_phone, phone);
		fill(register, R.id.register_et_password, "reg123");
		// Lowercased on purpose: the invitedBy assertion below shows that the code still resolves
		// to the inviter.
		fill(register, R.id.register_et_invite, inviter.inviteCode.toLowerCase());
		fill(register, R.id.login_et_captcha, captchaShown(register));
		// The password goes in the body: no request line, which proxies and server logs keep, holds it.
		List<String> lines = new CopyOnWriteArrayList<String>();
		// Records the URI of every request line the shared HTTP client sends while the interceptor
		// is installed.
		HttpRequestInterceptor keep = (request, context) -> lines.add(request.getRequestLine().getUri());
		AbstractHttpClient http = (AbstractHttpClient) HttpUtil.getInstance().client.getHttpClient();
		http.addRequestInterceptor(keep);
		RegisterNextAty next;
		// The finally removes the interceptor even when the screen never opens, so it does not
		// stay on the shared client for later tests; removal goes by the lambda's class.
		try {
			next = open(register, R.id.register_btn_finish, RegisterNextAty.class);
		} finally {
			http.removeRequestInterceptorByClass(keep.getClass());
		}
		// Shows that the interceptor saw the registration check, so the absence of the password
		// below means something.
		assertTrue(lines.toString(), lines.toString().contains("user/registerCheck"));
		assertFalse(lines.toString(), lines.toString().contains("reg123"));
		String code = sms(phone);
		fill(next, R.id.forget_et_verCode, code);
		LoginAty login = open(next, R.id.forget_btn_commit, LoginAty.class);
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		// The user exists in the store only after the SMS step has succeeded; registerRefusals
		// checks the opposite case.
		Store.User user = store.user(phone);
		assertEquals("reg123", user.loginPwd);
		assertEquals(inviter.phone, user.invitedBy);

		fill(login, R.id.login_et_phone, phone);
		fill(login, R.id.login_et_password, "reg123");
		open(login, R.id.login_btn_login, MainAty.class);
		assertEquals(phone, MyApplication.userInfo.getUserId());
		assertEquals(user.inviteCode, MyApplication.userInfo.getInviteCode());
	}

	@Test
	public void agreementLinksOpenTheirContracts() throws Exception {
		RegisterAty register = Robolectric.buildActivity(RegisterAty.class).setup().get();
		TextView tv = (TextView) register.findViewById(R.id.register_tv_web);
		// Exactly two clickable spans are expected, matched by index to the titles below.
		ClickableSpan[] links = ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), ClickableSpan.class);
		assertEquals(2, links.length);
		String[] titles = {"网站注册协议（会员版）", "合格投资人申明"};
		for (int i = 0; i < 2; i++) {
			// Each click starts a WebViewDataAty. started takes that intent off the queue, so the
			// second pass sees only the second link's screen.
			links[i].onClick(tv);
			WebViewDataAty web = started(WebViewDataAty.class);
			assertEquals(titles[i], ((TextView) web.findViewById(R.id.actionbar_layout_tv_title)).getText().toString());
			// The contract text comes from the HTML the screen loaded, read through the WebView
			// shadow.
			String data = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
			assertTrue(data.contains(i == 0 ? "即成为本平台会员" : "本人申明"));
		}
	}

	@Test
	public void registerRefusals() throws Exception {
		// With no registration checked the server sends no code, and the screen says so.
		Robolectric.buildActivity(RegisterNextAty.class).setup();
		toast("请先填写注册信息");
		Store.User taken = store.addUser(phone(), "abc123");
		String phone = phone();
		RegisterAty register = Robolectric.buildActivity(RegisterAty.class).setup().get();
		String captcha = captchaShown(register);
		// Each check below fixes the previous problem, which pins the order phone, captcha,
		// password; none of these refusals reaches the server.
		EditText etPhone = fill(register, R.id.register_et_phone, "");
		click(register, R.id.register_btn_finish);
		assertEquals("手机号格式不正确", etPhone.getError().toString());
		fill(register, R.id.register_et_phone, "2380000000");
		click(register, R.id.register_btn_finish);
		assertEquals("手机号格式不正确", etPhone.getError().toString());
		fill(register, R.id.register_et_phone, phone);
		click(register, R.id.register_btn_finish);
		// The captcha refusal is a toast, while the phone and password refusals are field errors.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		fill(register, R.id.login_et_captcha, captcha);
		EditText etPassword = fill(register, R.id.register_et_password, "");
		click(register, R.id.register_btn_finish);
		assertEquals("密码不能为空", etPassword.getError().toString());
		// A letters-only password is refused here, while abc123 passes below.
		fill(register, R.id.register_et_password, "abcdefg");
		click(register, R.id.register_btn_finish);
		assertEquals("密码格式不对", etPassword.getError().toString());

		// No refusal so far reached the server: its captcha is still unused, and is taken now.
		fill(register, R.id.register_et_phone, taken.phone);
		fill(register, R.id.register_et_password, "abc123");
		refused(register, R.id.register_btn_finish, "该手机号已注册");
		fill(register, R.id.register_et_phone, phone);
		fill(register, R.id.login_et_captcha, "??");
		// The inner refused call runs first: the wrong answer ?? is refused, and the fresh captcha
		// it returns is typed in for the next attempt.
		fill(register, R.id.login_et_captcha, refused(register, R.id.register_btn_finish, "图形验证码错误"));
		RegisterNextAty next = open(register, R.id.register_btn_finish, RegisterNextAty.class);
		String code = sms(phone);
		// Picks a code certain to differ from the real one: a real 000000 is answered with 111111,
		// and any other code with 000000.
		fill(next, R.id.forget_et_verCode, code.equals("000000") ? "111111" : "000000");
		click(next, R.id.forget_btn_commit);
		toast("短信验证码错误");
		assertFalse(next.isFinishing());
		// A wrong SMS code leaves the screen open and creates no user.
		assertNull(store.user(phone));
	}

	@Test
	public void logInKeepsUserAndSession() throws Exception {
		String phone = phone();
		Store.User user = store.addUser(phone, "pwd123");
		LoginAty login = loginAty();
		EditText etPassword = fill(login, R.id.login_et_password, "pwd123");
		// The eye button toggles between visible and masked password input, and two clicks return
		// to the masked type.
		click(login, R.id.eye);
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, etPassword.getInputType());
		click(login, R.id.eye);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, etPassword.getInputType());
		fill(login, R.id.login_et_phone, phone);
		open(login, R.id.login_btn_login, MainAty.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The default here is false, so only a stored true passes.
		assertTrue(SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_STATE, false));
		assertEquals(phone, MyApplication.userInfo.getUserId());
		// The kept cookie must name the session the server created for this user.
		assertEquals("JSESSIONID=" + sessionOf(user).id + "; Path=/", MyApplication.userInfo.getJsessionid());

		// A fresh login screen is prefilled with the last logged-in phone.
		LoginAty again = Robolectric.buildActivity(LoginAty.class).setup().get();
		assertEquals(phone, ((EditText) again.findViewById(R.id.login_et_phone)).getText().toString());
	}

	@Test
	public void loginRefusalsThenCaptcha() throws Exception {
		String phone = phone();
		store.addUser(phone, "pwd123");
		LoginAty login = loginAty();
		EditText etPhone = fill(login, R.id.login_et_phone, "");
		click(login, R.id.login_btn_login);
		assertEquals("手机号不能为空", etPhone.getError().toString());
		fill(login, R.id.login_et_phone, "1380000");
		click(login, R.id.login_btn_login);
		assertEquals("手机号格式不对", etPhone.getError().toString());
		fill(login, R.id.login_et_phone, phone);
		click(login, R.id.login_btn_login);
		assertEquals("密码不能为空", ((EditText) login.findViewById(R.id.login_et_password)).getError().toString());
		// No refusal so far reached the server: a server refusal shows the captcha row.
		View captchaRow = login.findViewById(R.id.login_et_captcha);
		assertEquals(View.GONE, captchaRow.getVisibility());

		fill(login, R.id.login_et_password, "wrong1");
		refused(login, R.id.login_btn_login, "密码错误");
		assertEquals(View.VISIBLE, captchaRow.getVisibility());
		fill(login, R.id.login_et_password, "pwd123");
		// Once the captcha row is shown, the captcha is required, and a correct phone and password
		// alone are refused locally.
		click(login, R.id.login_btn_login);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.login_et_captcha, "??");
		fill(login, R.id.login_et_captcha, refused(login, R.id.login_btn_login, "图形验证码错误"));
		open(login, R.id.login_btn_login, MainAty.class);
		// Passing true as the default means only a stored false passes, so the error state must
		// have been written back after the successful login.
		assertFalse(SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_ERR_STATE, true));
	}

	@Test
	public void resetLoginPassword() throws Exception {
		String phone = phone();
		store.addUser(phone, "old123");
		ForgetAty forget = open(loginAty(), R.id.login_btn_forget, ForgetAty.class);
		fill(forget, R.id.forget_et_phone, phone);
		fill(forget, R.id.forget_et_password, "new456");
		fill(forget, R.id.login_et_captcha, captchaShown(forget));
		ForgetNextAty next = open(forget, R.id.forget_btn_commit, ForgetNextAty.class);
		fill(next, R.id.forget_et_verCode, sms(phone));
		LoginAty login = open(next, R.id.forget_btn_commit, LoginAty.class);
		assertEquals("密码重置成功，请登录", ShadowToast.getTextOfLatestToast());

		fill(login, R.id.login_et_phone, phone);
		fill(login, R.id.login_et_password, "old123");
		// The old password is refused after the reset; the captcha this refusal loads is needed
		// for the next try.
		String captcha = refused(login, R.id.login_btn_login, "密码错误");
		fill(login, R.id.login_et_password, "new456");
		fill(login, R.id.login_et_captcha, captcha);
		open(login, R.id.login_btn_login, MainAty.class);
		assertEquals(phone, MyApplication.userInfo.getUserId());
	}

	@Test
	public void resetRefusals() throws Exception {
		// With no reset checked the server sends no code, and the screen says so.
		Robolectric.buildActivity(ForgetNextAty.class).setup();
		toast("请先填写找回密码信息");
		ForgetAty forget = Robolectric.buildActivity(ForgetAty.class).setup().get();
		fill(forget, R.id.forget_et_phone, phone());
		fill(forget, R.id.login_et_captcha, captchaShown(forget));
		// A digits-only password fails the format check; new456 below passes it and reaches the
		// server.
		EditText etPassword = fill(forget, R.id.forget_et_password, "123456");
		click(forget, R.id.forget_btn_commit);
		assertEquals("密码格式不对", etPassword.getError().toString());
		fill(forget, R.id.forget_et_password, "new456");
		click(forget, R.id.forget_btn_commit);
		toast("该手机号未注册");
		// The screen stays open after the server refuses an unregistered phone.
		assertFalse(forget.isFinishing());
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		Store.User user = TestServer.login(phone(), "pwd123");
		// Waits for the MainAty start that follows TestServer.login.
		MainAty main = started(MainAty.class);
		// Looked up before logging out, because afterwards the store no longer lists it.
		Store.Session session = sessionOf(user);
		UserInfoAty info = open(settingTab(main), R.id.setting_userinfo, UserInfoAty.class);
		assertEquals("未绑卡", ((TextView) info.findViewById(R.id.user_info_tv_moneyPsdState)).getText().toString());
		click(info, R.id.user_info_btn_logout);
		// Logging out must finish both screens, remove the session from the store and clear its
		// user, and then start StartAty, which must open LoginAty.
		waitFinishing(info);
		assertTrue(main.isFinishing());
		assertNull(store.session(session.id));
		assertNull(session.user);
		startsLoginAfter(next(StartAty.class));
	}

	@Test
	public void expiredSessionEndsOnLogin() throws Exception {
		Store.User user = TestServer.login(phone(), "pwd123");
		MainAty main = started(MainAty.class);
		// Ends the session in the store only, so the app learns of it when its next request is
		// refused.
		store.endSession(sessionOf(user));
		click(settingTab(main), R.id.setting_userinfo);
		waitFinishing(main);
		assertEquals("登录超时", ShadowToast.getTextOfLatestToast());
		startsLoginAfter(next(StartAty.class));
	}

	@Test
	public void volleyGetReachesTheServer() throws Exception {
		// Null params, because the method string already carries the query.
		JSONObject reply = volleyGet("product/list?type=0", null);
		assertEquals(0, reply.getInt("ret"));
		JSONArray items = reply.getJSONObject("data").getJSONArray("items");
		// The reply lists the store's current products in the store's order, as the check on the
		// first item shows.
		assertEquals(store.currentProducts().size(), items.length());
		assertEquals(store.currentProducts().get(0).productNo, items.getJSONObject(0).getString("productNo"));

		// The params map goes into the query.
		reply = volleyGet("product/list", Collections.singletonMap("type", "1"));
		assertEquals(store.pastProducts().size(), reply.getJSONObject("data").getInt("total"));
	}

	// ---------------------------------------------------------------- helpers

	/** Sends a GET through HttpUtil's Volley queue and waits for its reply. */
	private static JSONObject volleyGet(String method, Map<String, String> params) throws Exception {
		// Carries the reply from the Volley listener to the waiting loop below.
		final AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
		HttpUtil.getInstance().requestGetJson(method, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				reply.set(response);
			}
		}, false, "tag");
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply.get() != null;
			}
		});
		return reply.get();
	}

	private static String phone() {
		// Eleven-digit numbers that differ on each call; the first call gives 15973000001.
		return String.format("1597300%04d", ++serial);
	}

	private LoginAty loginAty() {
		return Robolectric.buildActivity(LoginAty.class).setup().get();
	}

	/**
	 * Returns the field so callers can check its error after a click.
	 */
	private static EditText fill(Activity a, int id, String text) {
		EditText et = (EditText) a.findViewById(id);
		et.setText(text);
		return et;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks, then opens the screen the click led to, which must be cls. */
	private static <T extends Activity> T open(Activity a, int button, Class<T> cls) throws Exception {
		click(a, button);
		return started(cls);
	}

	/** Waits until a screen was started, which must be cls, and opens it. */
	private static <T extends Activity> T started(Class<T> cls) throws Exception {
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeking leaves the intent queued for next() to take.
				return shadowOf(MyApplication.getInstances()).peekNextStartedActivity() != null;
			}
		});
		// The screen is built from the recorded intent, as the app started it.
		return Robolectric.buildActivity(cls, next(cls)).setup().get();
	}

	private static Intent next(Class<?> cls) {
		// Takes the intent off the queue, so each started screen is opened once; it fails if
		// nothing was started or if a different screen was.
		Intent intent = shadowOf(MyApplication.getInstances()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void waitFinishing(final Activity a) throws Exception {
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Waits for the first picture captcha drawn from the server's image; returns its answer. */
	private String captchaShown(Activity a) throws Exception {
		return captchaAfter(a, null);
	}

	/** Clicks, waits for the new captcha that a server refusal loads, checks the refusal's toast. */
	private String refused(Activity a, int button, String msg) throws Exception {
		// The current image is kept so the wait below can tell the new captcha, loaded after the
		// refusal, apart from it.
		Drawable old = ((ImageView) a.findViewById(R.id.login_iv_captcha)).getDrawable();
		click(a, button);
		String captcha = captchaAfter(a, old);
		// Read once the new captcha has loaded; by then the refusal's toast must be the latest
		// one.
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
		return captcha;
	}

	private String captchaAfter(Activity a, final Drawable old) throws Exception {
		final ImageView iv = (ImageView) a.findViewById(R.id.login_iv_captcha);
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// With old null, as captchaShown passes it, any first image is accepted; otherwise
				// a different drawable object is needed.
				return iv.getDrawable() != null && iv.getDrawable() != old;
			}
		});
		// Fails with a ClassCastException if the captcha is not a bitmap drawable.
		assertNotNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
		// The answer to the latest captcha the server drew.
		return store.lastCaptcha();
	}

	private String sms(final String phone) throws Exception {
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for the toast as well as the stored code means the screen has handled
				// the reply before the code is typed.
				return store.lastSms(phone) != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return store.lastSms(phone);
	}

	private static void toast(final String text) throws Exception {
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private Store.Session sessionOf(Store.User user) {
		// Walks the sessions map while holding the store's monitor, so code that locks the same
		// store cannot change the map during the loop.
		synchronized (store) {
			for (Store.Session s : store.sessions.values()) {
				// An identity comparison: the session must hold this very User object.
				if (s.user == user) {
					return s;
				}
			}
		}
		throw new AssertionError("no session for " + user.phone);
	}

	private static MainAty settingTab(MainAty main) {
		// Clicks the third tab, then runs pending main-thread work so the settings screen is ready
		// for clicks.
		main.bottomMenu.getTabWidget().getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** A StartAty after a session end opens LoginAty. */
	private static void startsLoginAfter(Intent start) {
		// The default is true, so only a stored false passes: the end of the session must have
		// cleared the login state.
		assertFalse(SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_STATE, true));
		StartAty s = Robolectric.buildActivity(StartAty.class, start).setup().get();
		// Advances the main looper's simulated clock by two seconds, running the tasks due in that
		// time, before the screen is expected to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(s.isFinishing());
		next(LoginAty.class);
	}
}
