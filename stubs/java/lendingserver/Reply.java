// Part of the stand-in lending server (see LendingServer), written from the app's calls.
package lendingserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to one call: the JSON object {ret, msg, data} the app reads (always with a msg), plus
 * optional extra top-level keys for the few callers that read fields beside data
 * ({@code Reply.ok(null).top("bankName", ...)}). data may be a Map, a List, a String, a number,
 * a Gson JsonElement or null; build small objects with {@link #map}. Avoid null values inside
 * data: the app's getString turns them into the text "null".
 */
public final class Reply {
	public static final int OK = 0;
	/** Session has no user. */
	public static final int TIMEOUT = 999001;
	/** Generic refusal (not found, bad parameter, server error). */
	public static final int FAIL = 999999;
	/** The user has no bound card. */
	public static final int NO_CARD = 110001;
	/** The user has not set a trade password. */
	public static final int NO_TRADE_PWD = 110009;
	/** Phone number: bad format, unknown or already registered. */
	public static final int BAD_PHONE = 100001;
	/** Wrong or badly formed password. */
	public static final int BAD_PASSWORD = 100002;
	/** Wrong or missing picture captcha. */
	public static final int BAD_CAPTCHA = 100003;
	/** Wrong, missing or expired SMS code. */
	public static final int BAD_SMS = 100004;
	/** Unknown invite code. */
	public static final int BAD_INVITE = 100005;
	/** A step of a multi-step flow is missing from the session. */
	public static final int NO_STEP = 100006;

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public final int ret;
	public final String msg;
	public final Object data;
	private final Map<String, Object> top = new LinkedHashMap<String, Object>();

	private Reply(int ret, String msg, Object data) {
		this.ret = ret;
		this.msg = msg == null ? "" : msg;
		this.data = data;
	}

	public static Reply ok(Object data) {
		return new Reply(OK, "成功", data);
	}

	public static Reply ok(String msg, Object data) {
		return new Reply(OK, msg, data);
	}

	public static Reply fail(int ret, String msg) {
		return new Reply(ret, msg, null);
	}

	public static Reply fail(int ret, String msg, Object data) {
		return new Reply(ret, msg, data);
	}

	/** Adds a key beside ret, msg and data. */
	public Reply top(String key, Object value) {
		top.put(key, value);
		return this;
	}

	/** An exception carrying this reply, to end a handler early: {@code throw reply.halt();} */
	public Halt halt() {
		return new Halt(this);
	}

	/** A map keeping the given order: map("a", 1, "b", "x"). */
	public static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
		return m;
	}

	public String toJson() {
		JsonObject o = new JsonObject();
		o.addProperty("ret", ret);
		o.addProperty("msg", msg);
		o.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
		for (Map.Entry<String, Object> e : top.entrySet()) {
			o.add(e.getKey(), e.getValue() == null ? JsonNull.INSTANCE : GSON.toJsonTree(e.getValue()));
		}
		return GSON.toJson(o);
	}

	@Override
	public String toString() {
		return toJson();
	}

	/** Thrown to answer at once with the reply it carries. */
	public static final class Halt extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final Reply reply;

		Halt(Reply reply) {
			super(reply.msg, null, false, false);
			this.reply = reply;
		}
	}
}
