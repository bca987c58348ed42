/*
 * Stand-in for the app's backend server. It answers the gateway calls
 * (?type=Product&action=X&req=JSON, answering {ResultCode, Message, Data}) and the
 * ReqContent calls (?action=X&ReqContent=JSON, answering {code, description, content}),
 * serves the web pages and pictures the app opens, and keeps its state in memory.
 * Every answer is computed from the request and that state; small fixed data is in data.json.
 * Runs alone with: java backend.Backend [port]   (the port of root_url in config.properties)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class Backend {

	/** One server call: answers the parsed request with an object that is sent as JSON. */
	public interface Call {
		Object answer(Request req) throws Exception;
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final Map<String, Call> calls = new HashMap<>();
	/** Fixed data: banners, pages, areas, stores, card and payment types. */
	public final JsonObject data;
	/** Members by VipID. */
	public final Map<String, JsonObject> members = new LinkedHashMap<>();
	/** Laundry orders by OrderID, in the order they were made. */
	public final Map<String, JsonObject> orders = new LinkedHashMap<>();
	/** Family addresses by VipID (getVipAddressList). */
	public final Map<String, JsonObject> addresses = new HashMap<>();
	/** WeChat prepay orders by order id: the WXPackage answered for each (see Pay). */
	public final Map<String, JsonObject> prepays = new ConcurrentHashMap<>();
	/** Files kept by path (uploaded pictures, ...), served as they are. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** The last SMS code sent to each phone number. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	/** Feedback as sent: VipID, Remark. */
	public final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public Backend(int port) throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		Home.register(this);
		Members.register(this);
		Upgrades.register(this);
		Areas.register(this);
		Orders.register(this);
		Cards.register(this);
		Pay.register(this);
		Echo.register(this);
		BaiduMap.register(this);
	}

	public static Backend start(int port) throws IOException {
		Backend backend = new Backend(port);
		backend.server.start();
		return backend;
	}

	public void stop() {
		server.stop(0);
	}

	public void on(String action, Call call) {
		calls.put(action, call);
	}

	/** The gateway answer: {ResultCode 0, Message, IsSuccess, Data}. */
	public static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ResultCode", 0);
		m.put("Message", "OK");
		m.put("IsSuccess", true);
		m.put("Data", data);
		return m;
	}

	/** A refused call, in both answer families. */
	public static Map<String, Object> fail(String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ResultCode", 1);
		m.put("Message", message);
		m.put("IsSuccess", false);
		m.put("code", "500");
		m.put("description", message);
		return m;
	}

	/** The ReqContent answer: {code 200, description, content}. */
	public static Map<String, Object> content(Object content) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ResultCode", 0);
		m.put("code", "200");
		m.put("Message", "OK");
		m.put("description", "");
		m.put("content", content);
		return m;
	}

	/** A new member for a phone number, kept by its VipID. */
	public synchronized JsonObject addMember(String mobile) {
		JsonObject member = Members.newMember(String.format("V%05d", members.size() + 1), mobile);
		members.put(member.get("VipID").getAsString(), member);
		return member;
	}

	/** The member with this phone number, or null. */
	public synchronized JsonObject memberByMobile(String mobile) {
		for (JsonObject member : members.values()) {
			if (member.get("Mobile").getAsString().equals(mobile)) {
				return member;
			}
		}
		return null;
	}

	/** A member by VipID, or null. */
	public JsonObject member(String vipId) {
		return vipId == null ? null : members.get(vipId);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.endsWith(".ashx") || path.endsWith(".aspx") || calls.containsKey(path)) {
				Request req = new Request(this, ex, body);
				Call call = calls.getOrDefault(path, calls.get(req.action));
				Object answer = call == null ? fail("未知的接口: " + req.action) : call.answer(req);
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else if (files.containsKey(path)) {
				send(ex, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", files.get(path));
			} else if (path.equals("/version.xml")) {
				send(ex, 200, "text/xml; charset=utf-8", Upgrades.versionXml(this).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", Pages.picture(path));
			} else {
				String page = Pages.page(this, path, ex.getRequestURI().getRawQuery(), Request.root(ex));
				if (page == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8",
					GSON.toJson(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) {
			return m;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	static JsonObject parseLenient(String json) {
		if (json == null || json.isEmpty()) {
			return new JsonObject();
		}
		JsonElement e = JsonParser.parseString(json);
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("backend stand-in on http://localhost:" + port);
	}
}
