/*
 * Part of the stand-in for the QPlus chat server: another user's device. The SDK holds one user per app, so
 * a test or the example takes its second logged-in user from here: it logs in over the SDK's protocol (login
 * server, then user server) and sends and receives short and group messages.
 */
package chat;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ChatClient implements Closeable {

	/** What the server sent: a send result (15201/15403), a message (15202/15404) or a forced logout (15100). */
	public static final class Message {
		public final int command;
		public int error;
		/** The sender, or for a send result the target. */
		public String user;
		public String group;
		public int type;
		public byte[] content;

		Message(int command) {
			this.command = command;
		}

		public String text() {
			return new String(content, StandardCharsets.UTF_8);
		}
	}

	public final String userId;
	private final Socket socket;
	private final byte[] sessionKey;
	private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

	/** Logs the user in with the app key; IOException when the server refuses. */
	public ChatClient(String appKey, String userId) throws IOException {
		this.userId = userId;
		Wire.Frame reply;
		try (Socket login = new Socket(ChatServer.HOST, ChatServer.LOGIN_PORT)) {
			Wire.write(login.getOutputStream(), 15000, new Wire.Body().bytes("3000".getBytes(StandardCharsets.US_ASCII))
					.u8(1).str(userId).str("").str(appKey).str("").toByteArray(), null);
			reply = Wire.read(login.getInputStream(), null);
		}
		if (reply.u8() != 0) {
			throw new IOException("login refused");
		}
		String host = reply.str();
		int port = reply.u16();
		byte[] key = reply.bytes(reply.u8());
		socket = new Socket(host, port);
		Wire.write(socket.getOutputStream(), 15002, new Wire.Body().bytes("3000".getBytes(StandardCharsets.US_ASCII))
				.str("").bytes(key).toByteArray(), null);
		if (Wire.read(socket.getInputStream(), null).u8() != 0) {
			throw new IOException("login refused");
		}
		sessionKey = Wire.sessionKey(key);
		Thread reader = new Thread(this::read);
		reader.setDaemon(true);
		reader.start();
	}

	private void read() {
		try {
			while (true) {
				Wire.Frame f = Wire.read(socket.getInputStream(), sessionKey);
				Message m = new Message(f.command);
				if (f.command == 15201 || f.command == 15403) {
					m.error = f.u8();
					m.user = f.command == 15201 ? f.str() : null;
					m.group = f.command == 15403 ? f.str() : null;
				} else if (f.command == 15202 || f.command == 15404) {
					m.group = f.command == 15404 ? f.str() : null;
					m.user = f.str();
					m.type = f.u8();
					f.u32();
					m.content = f.blob();
				}
				received.add(m);
			}
		} catch (IOException e) {
			// logged out or closed
		}
	}

	public void send(String to, int type, byte[] content) throws IOException {
		write(15200, new Wire.Body().str(to).u8(type).blob(content));
	}

	public void sendToGroup(String group, int type, byte[] content) throws IOException {
		write(15402, new Wire.Body().str(group).u8(type).blob(content));
	}

	private synchronized void write(int command, Wire.Body body) throws IOException {
		Wire.write(socket.getOutputStream(), command, body.toByteArray(), sessionKey);
	}

	/** The next thing the server sent, or null after 20 s. */
	public Message next() throws InterruptedException {
		return received.poll(20, TimeUnit.SECONDS);
	}

	/** The next message (15202/15404) the server relayed, skipping send results; null after 20 s. */
	public Message nextMessage() throws InterruptedException {
		Message m;
		while ((m = next()) != null && m.content == null) {
		}
		return m;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
