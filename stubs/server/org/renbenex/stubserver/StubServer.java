package org.renbenex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's server (the real one cannot be had), for tests and for running the app
 * on this machine. It listens on 127.0.0.1 only and keeps its state in memory. Its sign-in part is
 * a plain stand-in that accepts any credentials: any e-mail and password sign in, user ids and
 * secrets are issued here, and the same e-mail always gets the same user.
 * <p>
 * Requests made for a user carry the headers X-MT-User (id) and X-MT-Secret; {@link #userId}
 * tells whose a request is. Bodies and answers are JSON. An account is
 * {"user":{"id","name"},"domain":{...},"secret","anonymous"}.
 * <ul>
 * <li>GET /domains: {"domains":[{"id":"1","name","hostname":"127.0.0.1:&lt;port&gt;"}]}</li>
 * <li>POST /auth/anonymous: a new anonymous user's account</li>
 * <li>POST /auth/login {"email","password"}: that e-mail's account; without an e-mail, the account
 * of the headers' user, taking on one not known yet (body {"anonymous":true|false})</li>
 * <li>GET /auth/account[?domain_id=]: the headers' user's account (one domain only)</li>
 * <li>POST /auth/logout: {"status_code":0}</li>
 * </ul>
 * Unknown or missing credentials give 401. Other parts add their endpoints from their own files
 * with {@link #handle}.
 * <p>
 * By hand: java org.renbenex.stubserver.StubServer [port] (default 8088, 0 = a free one).
 */
public class StubServer {

	public interface Handler {
		void handle(HttpExchange exchange) throws Exception;
	}

	private static class User {
		final String id;
		final String name;
		final String secret;
		final boolean anonymous;

		User(String id, String name, String secret, boolean anonymous) {
			this.id = id;
			this.name = name;
			this.secret = secret;
			this.anonymous = anonymous;
		}
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, User> usersByEmail = new HashMap<>();

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(executor);

		handle("/domains", ex -> sendJson(ex, 200, Map.of("domains", List.of(domain()))));
		handle("/auth/anonymous", ex -> sendAccount(ex, newUser(null)));
		handle("/auth/login", this::login);
		handle("/auth/account", ex -> sendAccount(ex, user(ex)));
		handle("/auth/logout", ex -> {
			if (user(ex) == null)
				sendJson(ex, 401, Map.of("status_code", 401));
			else
				sendJson(ex, 200, Map.of("status_code", 0));
		});
		HealthDataApi.install(this);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Serves path and everything below it with the handler. Bad JSON gives a 400, another exception a
	 * 500.
	 */
	public void handle(String path, Handler handler) {
		server.createContext(path, ex -> {
			try {
				handler.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					int status = e instanceof IllegalArgumentException ? 400 : 500;
					sendJson(ex, status, Map.of("status_code", status, "message", String.valueOf(e)));
				} catch (IOException ignored) {
					// the answer was already under way
				}
			} finally {
				ex.close();
			}
		});
	}

	/**
	 * @return the id of the user whose X-MT-User and X-MT-Secret the request carries, or null
	 */
	public String userId(HttpExchange exchange) {
		User user = user(exchange);
		return user == null ? null : user.id;
	}

	public static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * @return the request's JSON object, empty when there is no body
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> jsonBody(HttpExchange exchange) throws IOException {
		String body = body(exchange);
		return body.isBlank() ? new HashMap<>() : (Map<String, Object>) Json.parse(body);
	}

	public static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	public static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
		byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Map<String, Object> domain() {
		return Map.of("id", "1", "name", "My Cycles", "hostname", "127.0.0.1:" + getPort());
	}

	private synchronized User newUser(String email) {
		User user = new User(UUID.randomUUID().toString(), email, UUID.randomUUID().toString(), email == null);
		users.put(user.id, user);
		if (email != null)
			usersByEmail.put(email, user);
		return user;
	}

	private synchronized User user(HttpExchange exchange) {
		User user = users.get(exchange.getRequestHeaders().getFirst("X-MT-User"));
		return user != null && user.secret.equals(exchange.getRequestHeaders().getFirst("X-MT-Secret")) ? user : null;
	}

	private void login(HttpExchange exchange) throws IOException {
		Map<String, Object> body = jsonBody(exchange);
		String email = body.get("email") instanceof String ? ((String) body.get("email")).trim().toLowerCase(Locale.ROOT) : "";
		User user;
		synchronized (this) {
			if (!email.isEmpty()) {
				user = usersByEmail.containsKey(email) ? usersByEmail.get(email) : newUser(email);
			} else {
				String id = exchange.getRequestHeaders().getFirst("X-MT-User");
				String secret = exchange.getRequestHeaders().getFirst("X-MT-Secret");
				user = id == null || secret == null ? null : users.get(id);
				if (user == null && id != null && secret != null) {
					user = new User(id, null, secret, Boolean.TRUE.equals(body.get("anonymous")));
					users.put(id, user);
				} else if (user != null && !user.secret.equals(secret)) {
					user = null;
				}
			}
		}
		sendAccount(exchange, user);
	}

	private void sendAccount(HttpExchange exchange, User user) throws IOException {
		if (user == null) {
			sendJson(exchange, 401, Map.of("status_code", 401, "message", "unknown user"));
			return;
		}
		Map<String, Object> userJson = new LinkedHashMap<>();
		userJson.put("id", user.id);
		if (user.name != null)
			userJson.put("name", user.name);
		sendJson(exchange, 200, Map.of("user", userJson, "domain", domain(), "secret", user.secret, "anonymous", user.anonymous));
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		server.start();
		System.out.println("Stand-in server at " + server.getBaseUrl());
	}
}
