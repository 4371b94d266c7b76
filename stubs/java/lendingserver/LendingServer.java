package lendingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A stand-in for the lending server, written from the app's calls, for tests and the start
 * command. It listens on 127.0.0.1 (Java's built-in HTTP server) and answers every path under
 * /apps/api/ with HTTP 200 and a JSON object {ret, msg, data}, computed from the request and the
 * in-memory {@link Store}. Sessions travel in the JSESSIONID cookie (Path=/).
 *
 * <pre>
 * LendingServer server = LendingServer.start();   // a free port
 * System.setProperty("jxm.api", server.api());    // http://127.0.0.1:PORT/apps/api/
 * ...
 * server.stop();
 * </pre>
 *
 * Endpoint groups live in their own classes, each with a static register(LendingServer) that
 * calls {@link #route}; see {@link Endpoint}, {@link Call} and {@link Reply}.
 */
public class LendingServer {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	public static final String PREFIX = "/apps/api/";
	public final Store store;
	final HttpServer http;
	private final ExecutorService workers;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();

	public LendingServer(int port) throws IOException {
		store = new Store();
		AccountApi.register(this);
		ProductApi.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext(PREFIX, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		workers = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "lendingserver");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(workers);
	}

	/** Starts a server on a free port. */
	public static LendingServer start() {
		return start(0);
	}

	public static LendingServer start(int port) {
		try {
			LendingServer server = new LendingServer(port);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the lending server", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL the app puts before each path: http://127.0.0.1:PORT/apps/api/ */
	public String api() {
		return "http://127.0.0.1:" + port() + PREFIX;
	}

	public void stop() {
		http.stop(0);
		workers.shutdownNow();
	}

	/** Serves a path under /apps/api/, e.g. route("user/login", ...). */
	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String reply;
		String setCookie = null;
		try {
			String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
			}
			Call call = new Call(path, exchange.getRequestMethod(), params,
					cookieIds(exchange.getRequestHeaders().get("Cookie")), store);
			Endpoint endpoint = routes.get(path);
			Reply r;
			synchronized (store) {
				try {
					r = endpoint == null ? Reply.fail(Reply.FAIL, "接口不存在：" + path) : endpoint.handle(call);
				} catch (Reply.Halt halt) {
					r = halt.reply;
				}
			}
			reply = r.toJson();
			setCookie = call.setCookie;
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.fail(Reply.FAIL, "服务器错误：" + e).toJson();
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		if (setCookie != null) {
			exchange.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + setCookie + "; Path=/");
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!into.containsKey(key)) {
				into.put(key, value);
			}
		}
	}

	/** Every JSESSIONID value in the Cookie headers, in order. */
	private static List<String> cookieIds(List<String> headers) {
		List<String> ids = new ArrayList<String>();
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String p = part.trim();
					if (p.startsWith("JSESSIONID=")) {
						ids.add(p.substring("JSESSIONID=".length()).replace("\"", ""));
					}
				}
			}
		}
		return ids;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Starts the server (port from the first argument, else a free one) and prints its URL. */
	public static void main(String[] args) {
		LendingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("[lendingserver] listening: " + server.api());
		System.out.println("[lendingserver] start the app with -Djxm.api=" + server.api());
	}
}
