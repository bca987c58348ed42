/*
 * Stand-in for the QPlus chat server that the chat SDK (com.weldazo.sdk.qplus) logs in to: the login server
 * on port 8888 (the port is fixed in the SDK; its host is the manifest's QPLUS_API_URL), the user server that
 * the login reply hands on to, and the HTTP server whose address the login reply gives (UploadPhoto, and the
 * pictures by their URL; the voice files: UploadFile, GetFileInfo, GetFile; friends, notices (also pushed) and
 * the history of the messages it relayed, kept per user). It takes logins with the app keys it was started
 * with, gives each login a fresh key, relays short messages between users (kept for a known user until it logs
 * in), fans group messages out to the group's members and, when a user logs in again, logs the older
 * connection out.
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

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
	/** While set, GetFileInfo answers 503, as a file server in trouble would. */
	public volatile boolean fileInfoFails;
	/** While set, UploadPhoto answers 503 likewise. */
	public volatile boolean photoFails;
	/** Characters of the key each login is given. */
	public volatile int keyLength = 24;
	/** Friends by user. */
	private final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
	/** Notices by user. */
	private final Map<String, List<Notice>> notices = new ConcurrentHashMap<>();
	/** Voice files (AMR frames) by FileID. */
	private final Map<String, Voice> voices = new ConcurrentHashMap<>();
	/** The messages relayed, oldest first. */
	private final List<Relayed> relayed = new ArrayList<>();

	private record Notice(int type, long date, String sender, byte[] content) {
	}

	private record Voice(String owner, byte[] frames) {
	}

	/** receiverType: 0 a user, 3 a group. */
	private record Relayed(long id, String sender, String receiver, int receiverType, int type, long date, byte[] content) {
	}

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

	/** A notice for a user, as the back office sends it: kept for GetNoticeList and pushed (15101) if online. */
	public void notice(String to, String sender, int type, byte[] content) throws IOException {
		notices.computeIfAbsent(to, k -> Collections.synchronizedList(new ArrayList<>()))
				.add(new Notice(type, System.currentTimeMillis() / 1000, sender, content));
		Conn c = online.get(to);
		if (c != null) {
			c.send(15101, new Wire.Body().u8(1).toByteArray());
		}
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
		for (int i = 0; i < keyLength; i++) {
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
				relay(c.userId, to, 0, type, now, content);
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
			if (ok) {
				relay(c.userId, group, 3, type, now, content);
			}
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

	private void relay(String sender, String receiver, int receiverType, int type, long date, byte[] content) {
		synchronized (relayed) {
			relayed.add(new Relayed(relayed.size() + 1, sender, receiver, receiverType, type, date, content));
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

	/**
	 * GET path -> the picture; UploadPhoto (multipart "uploaded_file") -> {"URL": path}; UploadFile and
	 * GetFileInfo; the other actions post a 3DES body (see api). All but GET need the headers UID and UKEY.
	 */
	private void http(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Conn c = caller(ex);
		if (files.containsKey(path)) {
			send(ex, 200, files.get(path));
		} else if (c == null) {
			send(ex, 401, "not logged in".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/UploadFile")) {
			uploadFile(ex, c, type, body);
		} else if (path.equals("/GetFileInfo")) { // form FileID= -> {"Length": bytes kept}
			Voice v = voices.get(form(new String(body, StandardCharsets.UTF_8)).getOrDefault("FileID", ""));
			if (fileInfoFails) {
				send(ex, 503, "file server busy".getBytes(StandardCharsets.UTF_8));
			} else if (v == null || !v.owner.equals(c.userId)) {
				send(ex, 404, "no such file".getBytes(StandardCharsets.UTF_8));
			} else {
				json(ex, "{\"Length\":" + v.frames.length + "}");
			}
		} else if (path.equals("/UploadPhoto")) {
			byte[] picture = part(type, body, "uploaded_file");
			if (photoFails) {
				send(ex, 503, "photo server busy".getBytes(StandardCharsets.UTF_8));
			} else if (picture == null) {
				send(ex, 400, "no uploaded_file".getBytes(StandardCharsets.UTF_8));
			} else {
				String url = "res/" + uploads.incrementAndGet() + ".jpg";
				files.put("/" + url, picture);
				send(ex, 200, ("{\"URL\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
			}
		} else {
			Map<String, String> params;
			try {
				params = form(new String(Wire.crypt(Cipher.DECRYPT_MODE, c.sessionKey, body), StandardCharsets.UTF_8));
			} catch (IOException e) {
				send(ex, 400, "not encrypted with the session key".getBytes(StandardCharsets.UTF_8));
				return;
			}
			api(ex, c, path.substring(1), params);
		}
	}

	/** The logged-in user of the headers UID (URL-encoded) and UKEY, or null. */
	private Conn caller(HttpExchange ex) {
		String uid = ex.getRequestHeaders().getFirst("UID");
		Conn c = uid == null ? null : online.get(URLDecoder.decode(uid, StandardCharsets.UTF_8));
		return c != null && c.keyText.equals(ex.getRequestHeaders().getFirst("UKEY")) ? c : null;
	}

	/** UploadFile (multipart Ext, Pos, FileID after the first piece, uploaded_file): the frames from Pos on. */
	private void uploadFile(HttpExchange ex, Conn c, String type, byte[] body) throws IOException {
		byte[] pos = part(type, body, "Pos");
		byte[] id = part(type, body, "FileID");
		byte[] frames = part(type, body, "uploaded_file");
		String fileId = id == null ? "voice-" + uploads.incrementAndGet() : new String(id, StandardCharsets.UTF_8);
		Voice v = id == null ? new Voice(c.userId, new byte[0]) : voices.get(fileId);
		int at = pos == null ? -1 : Integer.parseInt(new String(pos, StandardCharsets.UTF_8));
		if (v == null || !v.owner.equals(c.userId)) {
			send(ex, 404, "no such file".getBytes(StandardCharsets.UTF_8));
		} else if (frames == null || at < 0 || at > v.frames.length) {
			send(ex, 400, "bad piece".getBytes(StandardCharsets.UTF_8));
		} else {
			byte[] joined = Arrays.copyOf(v.frames, at + frames.length);
			System.arraycopy(frames, 0, joined, at, frames.length);
			voices.put(fileId, new Voice(c.userId, joined));
			json(ex, "{\"FileID\":\"" + fileId + "\"}");
		}
	}

	/** The actions with a 3DES body "k=v&...": GetFile, friends, notices, history. */
	private void api(HttpExchange ex, Conn c, String action, Map<String, String> p) throws IOException {
		Set<String> mine = friends.computeIfAbsent(c.userId, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
		String friend = p.get("FriendID");
		switch (action) {
		case "GetFile": { // FileID -> the frames
			Voice v = voices.get(p.getOrDefault("FileID", ""));
			if (v == null) {
				send(ex, 404, "no such file".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, v.frames);
			}
			break;
		}
		case "GetUserList": // -> {"userList":[{"userID":id}...]}
			synchronized (mine) {
				json(ex, "{\"userList\":[" + String.join(",", mine.stream().map(f -> "{\"userID\":" + quote(f) + "}").toList()) + "]}");
			}
			break;
		case "AddFriend": // FriendID: a user who has logged in, not yet a friend
			if (friend == null || friend.equals(c.userId) || !known.contains(friend) || !mine.add(friend)) {
				send(ex, 404, "no such user to add".getBytes(StandardCharsets.UTF_8));
			} else {
				json(ex, "{}");
			}
			break;
		case "DelFriend":
			if (friend == null || !mine.remove(friend)) {
				send(ex, 404, "not a friend".getBytes(StandardCharsets.UTF_8));
			} else {
				json(ex, "{}");
			}
			break;
		case "GetNoticeList": { // -> [{"unionData": base64 of [u16 length][content], "msgType", "DateTime", "SenderID"}...]
			List<String> list = new ArrayList<>();
			for (Notice n : new ArrayList<>(notices.getOrDefault(c.userId, Collections.emptyList()))) {
				String data = Base64.getEncoder().encodeToString(new Wire.Body().blob(n.content).toByteArray());
				list.add("{\"unionData\":\"" + data + "\",\"msgType\":" + n.type + ",\"DateTime\":" + n.date
						+ ",\"SenderID\":" + quote(n.sender) + "}");
			}
			json(ex, "[" + String.join(",", list) + "]");
			break;
		}
		case "GetChatMsgHistory":
			history(ex, c, p);
			break;
		default:
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * GetChatMsgHistory (count, ReceiverID, ReceiverType, senderDate or LastMsgID): the messages between the
	 * caller and a user (ReceiverType 0; sent before senderDate, if given) or of a group the caller is in (3;
	 * before LastMsgID, unless 0), at most count, newest first: {"msgList":[{"msgContent": base64, "msgType",
	 * "senderDate", "msgID", "senderID"}...]}.
	 */
	private void history(HttpExchange ex, Conn c, Map<String, String> p) throws IOException {
		String other = p.getOrDefault("ReceiverID", "");
		boolean group = "3".equals(p.get("ReceiverType"));
		long before = Long.parseLong(p.getOrDefault(group ? "LastMsgID" : "senderDate", "0"));
		int count = Integer.parseInt(p.getOrDefault("count", "0"));
		if (group && !groups.getOrDefault(other, Collections.emptyList()).contains(c.userId)) {
			send(ex, 404, "not in the group".getBytes(StandardCharsets.UTF_8));
			return;
		}
		List<String> page = new ArrayList<>();
		synchronized (relayed) {
			for (int i = relayed.size() - 1; i >= 0 && page.size() < count; i--) {
				Relayed m = relayed.get(i);
				boolean ours = group ? m.receiverType == 3 && m.receiver.equals(other)
						: m.receiverType == 0 && (m.sender.equals(c.userId) && m.receiver.equals(other)
								|| m.sender.equals(other) && m.receiver.equals(c.userId));
				if (ours && (before == 0 || (group ? m.id : m.date) < before)) {
					page.add("{\"msgContent\":\"" + Base64.getEncoder().encodeToString(m.content) + "\",\"msgType\":"
							+ m.type + ",\"senderDate\":" + m.date + ",\"msgID\":" + m.id + ",\"senderID\":"
							+ quote(m.sender) + "}");
				}
			}
		}
		json(ex, "{\"msgList\":[" + String.join(",", page) + "]}");
	}

	/** "k=v&k=v&" (the SDK does not URL-encode its values) */
	private static Map<String, String> form(String body) {
		Map<String, String> params = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void json(HttpExchange ex, String json) throws IOException {
		send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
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
