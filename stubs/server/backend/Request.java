/* Stand-in backend: one parsed app request (see Backend). */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Request {
	public final Backend backend;
	public final String action;
	/** The common part: Token, UserId, CustomerId, ChannelId, ... */
	public final JsonObject common;
	/** The call's own parameters ("Parameters" or "special"); empty when the app sent "". */
	public final JsonObject params;
	/** The POST body as sent. */
	public final String body;
	/** The query parameters, decoded. */
	public final Map<String, String> query;
	/** http://host:port of this server, as the app reached it. */
	public final String root;

	Request(Backend backend, HttpExchange ex, byte[] rawBody) {
		this.backend = backend;
		Map<String, String> q = Backend.query(ex.getRequestURI().getRawQuery());
		this.query = q;
		this.action = q.getOrDefault("action", "");
		this.body = new String(rawBody, StandardCharsets.UTF_8);
		this.root = root(ex);
		if (q.containsKey("ReqContent")) {
			JsonObject all = Backend.parseLenient(q.get("ReqContent"));
			common = all.has("common") && all.get("common").isJsonObject() ? all.getAsJsonObject("common") : all;
			params = object(all.has("special") ? all.get("special") : all);
		} else {
			JsonObject all = Backend.parseLenient(q.containsKey("req") ? q.get("req") : body);
			common = all;
			params = object(all.get("Parameters"));
		}
	}

	private static JsonObject object(JsonElement e) {
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	static String root(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
	}

	/** A parameter as text, or null when absent. */
	public String param(String name) {
		JsonElement e = params.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The caller's member id (common UserId, or UserID). */
	public String userId() {
		JsonElement e = common.has("UserId") ? common.get("UserId") : common.get("UserID");
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
