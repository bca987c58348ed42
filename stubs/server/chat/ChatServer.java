/*
 * Stand-in for the QPlus chat server that the chat SDK (com.weldazo.sdk.qplus) logs in to: the login server
 * on port 8888 (the port is fixed in the SDK; its host is the manifest's QPLUS_API_URL), the user server that
 * the login reply hands on to, and the HTTP server whose address the login reply gives (UploadPhoto, and the
 * pictures by their URL). It takes logins with the app keys it was started with, gives each login a fresh key,
 * relays short messages between users (kept for a known user until it logs in), fans group messages out to
 * the group's members and, when a user logs in again, logs the older connection out.
 * Runs alone with: java chat.ChatServer [appKey ...]
 */
package chat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatServer {

	public static final int LOGIN_PORT = 8888;
	static final String HOST = "localhost";

	private final Set<String> appKeys;
	private final ServerSocket loginServer;
	private final ServerSocket userServer;
	private final HttpServer http;
	/** Keys handed out by the login server, waiting for their user-server login: key -> user. */
	private final Map<String, String> issued = new ConcurrentHashMap<>();
	private final Map<String, Conn> online = new ConcurrentHashMap<>();
	private final Set<String> known = ConcurrentHashMap.newKeySet();
	private final Map<String, List<String>> groups = new ConcurrentHashMap<>();
	/** Messages for users who are not logged in: [command, body]. */
	private final Map<String, List<Object[]>> waiting = new ConcurrentHashMap<>();
	/** Uploaded pictures by path. */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final AtomicInteger uploads = new AtomicInteger();
	private final SecureRandom random = new SecureRandom();
	/** Milliseconds the login server takes before it answers, as over a slow link. */
	public volatile long latency = 0;

	private ChatServer(String... appKeys) throws IOException {
		this.appKeys = new HashSet<>(Arrays.asList(appKeys));
		InetAddress host = InetAddress.getByName(HOST);
		loginServer = new ServerSocket();
		loginServer.setReuseAddress(true);
		loginServer.bind(new InetSocketAddress(host, LOGIN_PORT));
		userServer = new ServerSocket(0, 50, host);
		http = HttpServer.create(new InetSocketAddress(host, 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::http);
	}

	public static ChatServer start(String... appKeys) throws IOException {
		ChatServer server = new ChatServer(appKeys);
		server.accept(server.loginServer, server::login);
		server.accept(server.userServer, server::serve);
		server.http.start();
		return server;
	}

	public void stop() throws IOException {
		loginServer.close();
		userServer.close();
		http.stop(0);
	}

	/** A group and its members. */
	public void group(String id, String... members) {
		groups.put(id, Arrays.asList(members));
	}

	public boolean isOnline(String userId) {
		return online.containsKey(userId);
	}

	/** Closes a user's connection, as a network failure would. */
	public void drop(String userId) throws IOException {
		Conn c = online.get(userId);
		if (c != null) {
			c.socket.close();
		}
	}

	private interface Handler {
		void handle(Socket s) throws Exception;
	}

	private void accept(ServerSocket server, Handler handler) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread worker = new Thread(() -> {
						try {
							handler.handle(s);
						} catch (Exception e) {
							// the client went away
						} finally {
							try {
								s.close();
							} catch (IOException e) {
							}
						}
					});
					worker.setDaemon(true);
					worker.start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Login server: 15000 [4 version][u8 element][str user][str][str app key][str] -> 15001, both plain. */
	private void login(Socket s) throws Exception {
		Wire.Frame req = Wire.read(s.getInputStream(), null);
		req.bytes(4);
		req.u8();
		String userId = req.str();
		req.str();
		String appKey = req.str();
		if (latency > 0) {
			Thread.sleep(latency);
		}
		Wire.Body reply = new Wire.Body();
		if (req.command != 15000 || !appKeys.contains(appKey) || userId.isEmpty()) {
			reply.u8(1).str("").u16(0).u8(0).str("");
		} else {
			String key = newKey();
			issued.put(key, userId);
			reply.u8(0).str(HOST).u16(userServer.getLocalPort()).str(key)
					.str("http://" + HOST + ":" + http.getAddress().getPort() + "/");
		}
		Wire.write(s.getOutputStream(), 15001, reply.toByteArray(), null);
	}

	private String newKey() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** User server: 15002 [4 version][str app id][key] -> 15003 [u8 result], then encrypted frames. */
	private void serve(Socket s) throws Exception {
		Wire.Frame req = Wire.read(s.getInputStream(), null);
		req.bytes(4);
		req.str();
		String key = new String(req.rest(), StandardCharsets.UTF_8);
		String userId = req.command == 15002 ? issued.remove(key) : null;
		if (userId == null) {
			Wire.write(s.getOutputStream(), 15003, new Wire.Body().u8(1).toByteArray(), null);
			return;
		}
		Conn c = new Conn(s, userId, key);
		Wire.write(s.getOutputStream(), 15003, new Wire.Body().u8(0).toByteArray(), null);
		known.add(userId);
		Conn old = online.put(userId, c);
		if (old != null) {
			old.send(15100, new byte[0]);
			old.socket.close();
		}
		List<Object[]> kept = waiting.remove(userId);
		for (Object[] m : kept == null ? Collections.<Object[]> emptyList() : kept) {
			c.send((Integer) m[0], (byte[]) m[1]);
		}
		try {
			while (true) {
				handle(c, Wire.read(s.getInputStream(), c.sessionKey));
			}
		} finally {
			online.remove(userId, c);
		}
	}

	private void handle(Conn c, Wire.Frame f) throws IOException {
		long now = System.currentTimeMillis() / 1000;
		switch (f.command) {
		case 15200: { // [str to][u8 type][u16 len][content] -> 15201 [u8 error][str to], 15202 to the user
			String to = f.str();
			int type = f.u8();
			byte[] content = f.blob();
			boolean ok = known.contains(to);
			c.send(15201, new Wire.Body().u8(ok ? 0 : 1).str(to).toByteArray());
			if (ok) {
				deliver(to, 15202, new Wire.Body().str(c.userId).u8(type).u32(now).blob(content).toByteArray());
			}
			break;
		}
		case 15402: { // [str group][u8 type][u16 len][content] -> 15403 [u8 error][str group], 15404 to the others
			String group = f.str();
			int type = f.u8();
			byte[] content = f.blob();
			List<String> members = groups.get(group);
			boolean ok = members != null && members.contains(c.userId);
			c.send(15403, new Wire.Body().u8(ok ? 0 : 1).str(group).toByteArray());
			for (String m : ok ? members : Collections.<String> emptyList()) {
				if (!m.equals(c.userId)) {
					deliver(m, 15404, new Wire.Body().str(group).str(c.userId).u8(type).u32(now).blob(content).toByteArray());
				}
			}
			break;
		}
		default: // 15006 keep-alive: the client is there
		}
	}

	private void deliver(String userId, int command, byte[] body) {
		Conn c = online.get(userId);
		try {
			if (c != null) {
				c.send(command, body);
				return;
			}
		} catch (IOException e) {
			// gone meanwhile: kept below
		}
		waiting.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>())).add(new Object[] { command, body });
	}

	/** UploadPhoto (multipart "uploaded_file", headers UID/UKEY) -> {"URL": path}; GET path -> the picture. */
	private void http(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		if (path.equals("/UploadPhoto")) {
			Conn c = online.get(String.valueOf(ex.getRequestHeaders().getFirst("UID")));
			byte[] picture = part(ex.getRequestHeaders().getFirst("Content-Type"), body, "uploaded_file");
			if (c == null || !c.keyText.equals(ex.getRequestHeaders().getFirst("UKEY"))) {
				send(ex, 401, "not logged in".getBytes(StandardCharsets.UTF_8));
			} else if (picture == null) {
				send(ex, 400, "no uploaded_file".getBytes(StandardCharsets.UTF_8));
			} else {
				String url = "res/" + c.userId + "-" + uploads.incrementAndGet() + ".jpg";
				files.put("/" + url, picture);
				send(ex, 200, ("{\"URL\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
			}
		} else if (files.containsKey(path)) {
			send(ex, 200, files.get(path));
		} else {
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The content of a multipart/form-data part by name, or null. */
	static byte[] part(String contentType, byte[] body, String name) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		byte[] sep = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim())
				.getBytes(StandardCharsets.ISO_8859_1);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String s = new String(sep, StandardCharsets.ISO_8859_1);
		for (int at = text.indexOf(s); at >= 0; at = text.indexOf(s, at + 1)) {
			int head = at + s.length() + 2;
			int start = text.indexOf("\r\n\r\n", head);
			int end = text.indexOf("\r\n" + s, head);
			if (start > 0 && end > start && text.substring(head, start).contains("name=\"" + name + "\"")) {
				return Arrays.copyOfRange(body, start + 4, end);
			}
		}
		return null;
	}

	private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A logged-in user's connection. */
	private static final class Conn {
		final Socket socket;
		final String userId;
		final String keyText;
		final byte[] sessionKey;

		Conn(Socket socket, String userId, String key) {
			this.socket = socket;
			this.userId = userId;
			this.keyText = key;
			this.sessionKey = Wire.sessionKey(key.getBytes(StandardCharsets.UTF_8));
		}

		synchronized void send(int command, byte[] body) throws IOException {
			Wire.write(socket.getOutputStream(), command, body, sessionKey);
		}
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args : new String[] { "xiyike-chat-key" });
		System.out.println("chat stand-in: login server " + HOST + ":" + LOGIN_PORT);
		Thread.currentThread().join();
	}
}
