/*
 * Stand-in for the ad SDK's ad server (com.lanveria.boyaaad, RequestConfig.SERVER_BASE), which
 * can't be had here. A small HTTP server on 127.0.0.1 that answers the SDK's requests from the
 * data files in stub/adserver/data/ and records every request it receives:
 *   GET  app/get            app_get.json ({base} = this server, {now} = its clock in seconds)
 *   GET  ad/get             ad_get.json, only the blocks of the asked ad_type, at most `limit` items
 *   GET  ad/commend/get     commend_get.json, at most `row_limit` items per category
 *   GET  ad/get/hybrid      hybrid_get.json, at most `row_limit` items
 *   POST ad/event/receive   exposure and click reports, answered {}
 *   GET  ad/event/receive   click-through: redirects to the clicked ad's link_url
 *   POST ad/device/install  install report, answered {}
 *   GET  img/*, apk/*, h5/* the images, a small APK and the H5 wall template
 * fail(path, status) makes a path answer with that HTTP status, or with the server's error
 * object (error.json) when the status is 200, until clearFailures().
 */
package stub.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {

	/** One request as received: method, path without the leading "/", query and form params. */
	public static final class Received {
		public final String method;
		public final String path;
		public final Map<String, String> params;

		Received(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	private static final String DATA = "/stub/adserver/data/";

	private final HttpServer server;
	private final String base;
	private final List<Received> received = new CopyOnWriteArrayList<Received>();
	private final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();

	private AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on a free port. */
	public static AdServer start() throws IOException {
		return new AdServer(0);
	}

	/** The base URL with a trailing "/", the value for RequestConfig.SERVER_BASE. */
	public String baseUrl() {
		return base + "/";
	}

	public List<Received> received() {
		return new ArrayList<Received>(received);
	}

	public List<Received> received(String path) {
		List<Received> list = new ArrayList<Received>();
		for (Received r : received) {
			if (r.path.equals(path)) {
				list.add(r);
			}
		}
		return list;
	}

	public void fail(String path, int status) {
		failures.put(path, status);
	}

	public void clearFailures() {
		failures.clear();
	}

	/** Stops once the requests being answered are done (at most a second). */
	public void stop() {
		server.stop(1);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			received.add(new Received(ex.getRequestMethod(), path, Collections.unmodifiableMap(params)));
			Integer failure = failures.get(path);
			if (failure != null && failure != 200) {
				send(ex, failure, "text/plain", new byte[0]);
			} else if (failure != null) {
				send(ex, 200, "application/json", data("error.json"));
			} else {
				answer(ex, path, params);
			}
		} catch (JSONException e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void answer(HttpExchange ex, String path, Map<String, String> params)
			throws IOException, JSONException {
		boolean post = "POST".equals(ex.getRequestMethod());
		if (path.equals("app/get")) {
			sendJson(ex, text("app_get.json").replace("{now}",
					String.valueOf(System.currentTimeMillis() / 1000)));
		} else if (path.equals("ad/get")) {
			sendJson(ex, ads(params).toString());
		} else if (path.equals("ad/commend/get")) {
			JSONArray categories = new JSONArray(text("commend_get.json"));
			int limit = number(params.get("row_limit"));
			for (int i = 0; i < categories.length(); i++) {
				JSONObject category = categories.getJSONObject(i);
				category.put("items", first(category.getJSONArray("items"), limit));
			}
			sendJson(ex, categories.toString());
		} else if (path.equals("ad/get/hybrid")) {
			sendJson(ex, first(new JSONArray(text("hybrid_get.json")), number(params.get("row_limit"))).toString());
		} else if ((path.equals("ad/event/receive") || path.equals("ad/device/install")) && post) {
			sendJson(ex, "{}");
		} else if (path.equals("ad/event/receive")) {
			String link = clickedLink(params.get("ad_info"));
			if (link == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				ex.getResponseHeaders().set("Location", link);
				send(ex, 302, "text/plain", new byte[0]);
			}
		} else if (path.startsWith("img/") || path.startsWith("apk/") || path.startsWith("h5/")) {
			byte[] file = data(path);
			if (file == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, type(path), file);
			}
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** The ad_get.json blocks whose ad_type was asked for, their item lists cut to `limit`. */
	private JSONArray ads(Map<String, String> params) throws IOException, JSONException {
		List<String> types = new ArrayList<String>();
		JSONArray asked = new JSONArray(params.containsKey("ad_type") ? params.get("ad_type") : "[]");
		for (int i = 0; i < asked.length(); i++) {
			types.add(asked.getString(i));
		}
		JSONArray all = new JSONArray(text("ad_get.json"));
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject block = all.getJSONObject(i);
			if (types.contains(String.valueOf(block.getInt("ad_type")))) {
				if (block.has("items")) {
					block.put("items", first(block.getJSONArray("items"), number(params.get("limit"))));
				}
				out.put(block);
			}
		}
		return out;
	}

	/** link_url of the first ad in a click report's ad_info, looked up in all the ad data. */
	private String clickedLink(String adInfo) throws IOException, JSONException {
		if (adInfo == null) {
			return null;
		}
		JSONArray clicked = new JSONArray(adInfo);
		if (clicked.length() == 0) {
			return null;
		}
		int id = clicked.getJSONObject(0).getInt("adgroup_id");
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray ads = new JSONArray(text("ad_get.json"));
		for (int i = 0; i < ads.length(); i++) {
			JSONObject block = ads.getJSONObject(i);
			if (block.has("items")) {
				addAll(items, block.getJSONArray("items"));
			} else {
				items.add(block);
			}
		}
		JSONArray categories = new JSONArray(text("commend_get.json"));
		for (int i = 0; i < categories.length(); i++) {
			addAll(items, categories.getJSONObject(i).getJSONArray("items"));
		}
		addAll(items, new JSONArray(text("hybrid_get.json")));
		for (JSONObject item : items) {
			if (item.optInt("adgroup_id", -1) == id) {
				return item.getString("link_url");
			}
		}
		return null;
	}

	private static void addAll(List<JSONObject> items, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
	}

	private static JSONArray first(JSONArray array, int limit) throws JSONException {
		if (limit <= 0 || array.length() <= limit) {
			return array;
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < limit; i++) {
			out.put(array.get(i));
		}
		return out;
	}

	private static int number(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	private String text(String name) throws IOException {
		return new String(data(name), StandardCharsets.UTF_8).replace("{base}", base);
	}

	private static byte[] data(String name) throws IOException {
		if (name.contains("..")) {
			return null;
		}
		InputStream in = AdServer.class.getResourceAsStream(DATA + name);
		if (in == null) {
			return null;
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static String type(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		} else if (path.endsWith(".gif")) {
			return "image/gif";
		} else if (path.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "text/html; charset=utf-8";
	}

	private static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
