package lendingserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A stand-in for the lending server, written from the app's calls, for tests and the start
 * command. It listens on 127.0.0.1 and answers every path under /apps/api/ with HTTP 200 and a
 * JSON object {ret, msg, data}, computed from the request and the in-memory {@link Store}.
 * Sessions travel in the JSESSIONID cookie (Path=/).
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
 *
 * The HTTP side is a small HTTP/1.1 loop over a ServerSocket (one request per connection,
 * "Connection: close") rather than com.sun.net.httpserver: that server rewrites header names to
 * "Set-cookie", and LoginAty looks for the exact text "Set-Cookie" in the login reply's headers.
 */
public class LendingServer {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	public static final String PREFIX = "/apps/api/";
	public final Store store;
	private final ServerSocket socket;
	private final ExecutorService workers;
	private final Thread acceptor;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	/**
	 * Paths whose reply breaks off after its first line, as when the network fails: the client gets
	 * no status and no body. A test adds and removes them.
	 */
	public final Set<String> down = ConcurrentHashMap.newKeySet();

	public LendingServer(int port) throws IOException {
		store = new Store();
		AccountApi.register(this);
		ProductApi.register(this);
		OrderApi.register(this);
		MineApi.register(this);
		SettingApi.register(this);
		CardApi.register(this);
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		workers = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "lendingserver");
				t.setDaemon(true);
				return t;
			}
		});
		acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, "lendingserver-accept");
		acceptor.setDaemon(true);
	}

	/** Starts a server on a free port. */
	public static LendingServer start() {
		return start(0);
	}

	public static LendingServer start(int port) {
		try {
			LendingServer server = new LendingServer(port);
			server.acceptor.start();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the lending server", e);
		}
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** The base URL the app puts before each path: http://127.0.0.1:PORT/apps/api/ */
	public String api() {
		return "http://127.0.0.1:" + port() + PREFIX;
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException ignored) {
			// closing anyway
		}
		workers.shutdownNow();
	}

	/** Serves a path under /apps/api/, e.g. route("user/login", ...). */
	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				final Socket connection = socket.accept();
				workers.execute(new Runnable() {
					@Override
					public void run() {
						exchange(connection);
					}
				});
			} catch (IOException e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			} catch (RuntimeException e) {
				// workers shut down by stop()
				return;
			}
		}
	}

	/** Reads one request, answers it, closes the connection. */
	private void exchange(Socket connection) {
		try {
			connection.setSoTimeout(15000);
			InputStream in = new BufferedInputStream(connection.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty()) {
				return;
			}
			String[] parts = requestLine.split(" ");
			String method = parts[0];
			String target = parts.length > 1 ? parts[1] : "/";
			List<String> cookies = new ArrayList<String>();
			int length = 0;
			for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String name = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (name.equalsIgnoreCase("Content-Length")) {
					length = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("Cookie")) {
					cookies.add(value);
				}
			}
			byte[] body = new byte[length];
			for (int read = 0, n; read < length; read += n) {
				n = in.read(body, read, length - read);
				if (n < 0) {
					throw new IOException("request body cut short");
				}
			}
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			String query = q < 0 ? null : target.substring(q + 1);
			OutputStream out = connection.getOutputStream();
			if (path.startsWith(PREFIX) && down.contains(path.substring(PREFIX.length()))) {
				out.write("HTTP/1.1 ---\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				return;
			}
			Call call = null;
			Reply reply;
			try {
				Map<String, String> params = new LinkedHashMap<String, String>();
				parseForm(query, params);
				if ("POST".equalsIgnoreCase(method)) {
					parseForm(new String(body, StandardCharsets.UTF_8), params);
				}
				call = new Call(path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path, method,
						params, cookieIds(cookies), store);
				reply = dispatch(call);
			} catch (Exception e) {
				e.printStackTrace();
				reply = Reply.fail(Reply.FAIL, "服务器错误：" + e);
			}
			byte[] json = reply.toJson().getBytes(StandardCharsets.UTF_8);
			StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n");
			head.append("Content-Type: application/json;charset=UTF-8\r\n");
			head.append("Content-Length: ").append(json.length).append("\r\n");
			if (call != null && call.setCookie != null) {
				head.append("Set-Cookie: JSESSIONID=").append(call.setCookie).append("; Path=/\r\n");
			}
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			if (!"HEAD".equalsIgnoreCase(method)) {
				out.write(json);
			}
			out.flush();
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				connection.close();
			} catch (IOException ignored) {
				// closed
			}
		}
	}

	private Reply dispatch(Call call) throws Exception {
		Endpoint endpoint = routes.get(call.path);
		synchronized (store) {
			try {
				return endpoint == null ? Reply.fail(Reply.FAIL, "接口不存在：" + call.path) : endpoint.handle(call);
			} catch (Reply.Halt halt) {
				return halt.reply;
			}
		}
	}

	/** A header line without its CR LF, or null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) {
				return line.size() == 0 ? null : line.toString("ISO-8859-1");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("ISO-8859-1");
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
		for (String header : headers) {
			for (String part : header.split(";")) {
				String p = part.trim();
				if (p.startsWith("JSESSIONID=")) {
					ids.add(p.substring("JSESSIONID=".length()).replace("\"", ""));
				}
			}
		}
		return ids;
	}

	/** Starts the server (port from the first argument, else a free one), prints its URL, runs on. */
	public static void main(String[] args) throws InterruptedException {
		LendingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("[lendingserver] listening: " + server.api());
		System.out.println("[lendingserver] start the app with -Djxm.api=" + server.api());
		server.acceptor.join();
	}
}
