// Part of the stand-in lending server (see LendingServer), written from the app's calls.
package lendingserver;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One request as an endpoint sees it: the GET query and form-body parameters (UTF-8, first value
 * of a repeated name wins), the store, and the session named by the JSESSIONID cookie.
 * {@link #session()} creates a session when there is none (the reply then carries its
 * Set-Cookie); {@link #sessionIfAny()} does not. {@link #user()} gives the logged-in user or ends
 * the call with ret 999001 "登录超时".
 */
public final class Call {
	public final String path;
	public final String method;
	public final Map<String, String> params;
	public final Store store;
	private final List<String> cookieIds;
	private Store.Session session;
	/** Session id to send in Set-Cookie, or null. */
	String setCookie;

	Call(String path, String method, Map<String, String> params, List<String> cookieIds, Store store) {
		this.path = path;
		this.method = method;
		this.params = Collections.unmodifiableMap(params);
		this.cookieIds = cookieIds;
		this.store = store;
	}

	/** The parameter, or null when it was not sent. */
	public String param(String name) {
		return params.get(name);
	}

	/** The parameter trimmed, or def when it was not sent or is blank. */
	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.trim().isEmpty() ? def : v.trim();
	}

	/** The parameter as an int, or def when it is missing or not a number. */
	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The session named by the cookie, or null (nothing is created). */
	public Store.Session sessionIfAny() {
		if (session == null) {
			for (String id : cookieIds) {
				session = store.session(id);
				if (session != null) {
					break;
				}
			}
		}
		return session;
	}

	/** The session named by the cookie; a new one (sent with Set-Cookie) when there is none. */
	public Store.Session session() {
		if (sessionIfAny() == null) {
			session = store.newSession();
			setCookie = session.id;
		}
		return session;
	}

	/** The logged-in user, or null. */
	public Store.User userOrNull() {
		Store.Session s = sessionIfAny();
		return s == null ? null : s.user;
	}

	/** The logged-in user; without one the call ends with ret 999001 "登录超时". */
	public Store.User user() {
		Store.User u = userOrNull();
		if (u == null) {
			throw Reply.fail(Reply.TIMEOUT, "登录超时").halt();
		}
		return u;
	}

	/**
	 * Logs the user in on this call: the session gets a new id (sent in exactly one Set-Cookie),
	 * keeps its other state, and its captcha and failure flag are cleared.
	 */
	public Store.Session login(Store.User user) {
		Store.Session s = sessionIfAny();
		if (s == null) {
			s = store.newSession();
		} else {
			store.rotate(s);
		}
		s.user = user;
		s.captcha = null;
		s.loginFailed = false;
		session = s;
		setCookie = s.id;
		return s;
	}

	/** Ends the session named by the cookie, if any. */
	public void logout() {
		Store.Session s = sessionIfAny();
		if (s != null) {
			store.endSession(s);
		}
		session = null;
	}
}
