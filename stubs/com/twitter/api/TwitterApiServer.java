/*
 * Answers the OAuth token calls and two REST calls from in-memory state, and checks neither the
 * OAuth signature nor a verifier, both of which Twitter requires; it only checks that a token it
 * issued is present.
 */
package com.twitter.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter's API servers: an HTTP server on 127.0.0.1 that answers
 * the calls twitter4j makes for the OAuth request token and access token, statuses/update and
 * friendships/create, from what each request carries. Starting it points twitter4j at it through
 * the twitter4j.* system properties.
 */
public class TwitterApiServer {
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	private final Set<String> requestTokens = new HashSet<String>();
	// access token -> screen name
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final Set<String> statuses = new HashSet<String>();
	private final List<String> received = new ArrayList<String>();
	private long lastId = 0;

	/** Listens on port, or on a free one when port is 0. */
	public TwitterApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Each request answered so far, as its path and its form parameters. */
	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> oauth = new HashMap<String, String>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher matcher = OAUTH_PARAM.matcher(authorization == null ? "" : authorization);
		while (matcher.find()) {
			oauth.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				form.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
			}
		}
		received.add(path + " " + form);
		String token = oauth.get("oauth_token");

		if (path.equals("/oauth/request_token")) {
			String requestToken = "request-" + UUID.randomUUID();
			requestTokens.add(requestToken);
			answer(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/access_token")) {
			if (!requestTokens.remove(token)) {
				answer(exchange, 401, "Invalid request token.");
				return;
			}
			long userId = ++lastId;
			String accessToken = userId + "-" + UUID.randomUUID();
			accessTokens.put(accessToken, "player" + userId);
			answer(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&user_id=" + userId + "&screen_name=player" + userId);
		} else if (!accessTokens.containsKey(token)) {
			answer(exchange, 401, error(89, "Invalid or expired token."));
		} else if (path.equals("/1.1/statuses/update.json")) {
			String status = form.get("status");
			if (status == null || status.isEmpty()) {
				answer(exchange, 403, error(170, "Missing required parameter: status."));
			} else if (!statuses.add(status)) {
				answer(exchange, 403, error(187, "Status is a duplicate."));
			} else {
				answer(exchange, 200, "{\"id\":" + (++lastId) + ",\"text\":" + quote(status) + ",\"user\":" + user(accessTokens.get(token)) + "}");
			}
		} else if (path.equals("/1.1/friendships/create.json")) {
			// Any screen name is accepted here, with no check that such an account exists.
			answer(exchange, 200, user(form.get("screen_name")));
		} else {
			answer(exchange, 404, error(34, "Sorry, that page does not exist."));
		}
	}

	/**
	 * Each call takes a fresh id from the shared counter, so the same screen name gets a different
	 * id every time, unlike Twitter's fixed user ids.
	 */
	private String user(String screenName) {
		return "{\"id\":" + (++lastId) + ",\"screen_name\":" + quote(screenName) + "}";
	}

	private static String error(int code, String message) {
		return "{\"errors\":[{\"code\":" + code + ",\"message\":" + quote(message) + "}]}";
	}

	private static String quote(String text) {
		return org.json.JSONObject.quote(text);
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
