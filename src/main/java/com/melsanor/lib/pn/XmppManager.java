/*
 * Process-wide XMPP client that connects to the host stored in shared preferences, registers an
 * account on first use, logs in, and then routes incoming notification IQs to their listeners.
 * connectionLogin runs connect and then login or register on a background thread; a successful
 * registration stores the credentials and calls login itself. Failures in connect or login, and
 * connection errors reported through XmppConnectionListener, call restart, which drops any live
 * connection and runs the whole sequence again.
 */
package com.melsanor.lib.pn;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melsanor.lib.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

public class XmppManager {

	public static final int apikey = 1234567890;
	private static XmppManager manager;
	private SharedPreferences sp;
	private Context context;
	private XMPPConnection connection;
	private ConnectionListener connectionListener;
	private XmppPacket packet;
	private XmppPacketListener xmppPacketListener;
	/**
	 * Static, so it survives release; cleared after the first registration reply.
	 */
	private static XmppRegisterListener registerListtener;
	/**
	 * Set only by connect: true after a successful connect, false after a failed one.
	 */
	private boolean isConnection = false;
	LogUtil log = LogUtil.createInstance(XmppManager.class);

	/**
	 * The context from the first call is kept; later calls ignore their argument and return the
	 * same instance until release.
	 */
	public static XmppManager getInitialize(Context context) {
		if (manager == null) {
			manager = new XmppManager(context);
		}
		return manager;
	}

	/**
	 * 断开连接并释放实例（推送服务销毁时），服务再次创建时重新连接登陆
	 */
	public static void release() {
		if (manager != null) {
			if (manager.connection != null) {
				manager.connection.disconnect();
			}
			manager = null;
		}
	}

	private XmppManager(Context cnt) {
		log.makeLogText("new XmppManager");

		context = cnt;
		sp = cnt.getSharedPreferences("xmppclient_preferences", Context.MODE_PRIVATE);

		// Built-in packet type: notification IQs, parsed by NotificationIQProvider and handed to
		// NotificationPacketListener; it is registered on the connection at each login.
		NotificationIQ iq = new NotificationIQ();
		NotificationIQProvider provider = new NotificationIQProvider();
		NotificationPacketListener notificationPacket = new NotificationPacketListener(
				getContext());
		packet = new XmppPacket();
		packet.setPacket(iq, provider, notificationPacket);

		XmppConnectionListener xmppConnection = new XmppConnectionListener(
				this);
		setConnectionListener(xmppConnection);

	}

	/**
	 * 连接登陆
	 */
	public void connectionLogin() {
		// Runs off the caller's thread, so the service's onCreate returns before any network I/O;
		// each call, including each restart, starts a new thread.
		new Thread(new Runnable() {
			public void run() {
				connect();
				if (isRegister()) {
					login();
				} else {
					register(); // 注册结果回来后再登陆
				}
			}
		}).start();
	}

	public void connect() {
		log.makeLogText("connect");

		ConnectionConfiguration connConfig = new ConnectionConfiguration(
				sp.getString("XMPP_HOST", ""), 5222);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		connConfig.setSASLAuthenticationEnabled(false);
		connConfig.setCompressionEnabled(false);
		connConfig.setReconnectionAllowed(false); // 断线由 XmppConnectionListener 重连，Smack 不再另连一个

		// Local variable; the field is replaced only after connect succeeds, so a failed attempt
		// leaves the previous connection in the field.
		XMPPConnection connection = new XMPPConnection(connConfig);
		try {
			// 连接到服务器
			connection.connect();
			setConnection(connection);
			isConnection = connection.isConnected();
		} catch (XMPPException e) {
			e.printStackTrace();
			Log.e("XMPPException", e.toString());
			
			isConnection = false;
			// Retries at once on a new thread. This thread then returns to connectionLogin, whose
			// login or register call sees isConnection false and only logs.
			restart();
		}
	}

	/**
	 * 注册
	 */
	public void register() {
		if (isConnection()) {
			if (!isRegister()) {
				log.makeLogText("register");

				// Username and fallback password are random UUIDs with the hyphens removed, so 36
				// characters become 32 hex digits.
				final String newUsername = newRandomUUID();
				final String newPassword = newRandomUUID();
				Registration registration = new Registration();

				PacketFilter packetFilter = new AndFilter(new PacketIDFilter(
						registration.getPacketID()), new PacketTypeFilter(
						IQ.class));

				PacketListener packetListener = new PacketListener() {
					public void processPacket(Packet packet) {
						if (packet instanceof IQ) {
							IQ response = (IQ) packet;

							if (response.getType() == IQ.Type.RESULT) {
								SharedPreferences.Editor edit = sp.edit();
								edit.putString("XMPP_USERNAME", newUsername);
								// An existing XMPP_PASSWORD preference takes precedence over the
								// generated one, which matches the value sent in the request.
								edit.putString("XMPP_PASSWORD", sp.getString(
										"XMPP_PASSWORD", newPassword));
								edit.putBoolean("XMPP_REGISTER", true);
								edit.commit();

								log.makeLogText("response success");
								if (registerListtener != null) {
									registerListtener.registerResult(true);
								}
								login();
								
							} else if (response.getType() == IQ.Type.ERROR) {
								// Errors whose text contains "409" are not logged, but every ERROR
								// reply still reports false.
								if (!response.getError().toString()
										.contains("409")) {
									log
											.makeLogText("Unknown error while registering XMPP account! "
													+ response.getError()
															.getCondition());
								}
								
								if (registerListtener != null) {
									registerListtener.registerResult(false);
								}
							}
							// Cleared only after the login call above has returned, so a
							// successful login right after registration still reports loginResult;
							// later logins report nothing until a new listener is set.
							registerListtener = null;
							
						}
					}
				};

				// Added before the request is sent, so the reply cannot arrive before a handler is
				// in place.
				connection.addPacketListener(packetListener, packetFilter);

				// 注册的参数都在这里
				registration.setType(IQ.Type.SET);

				Map<String, String> attributes = new HashMap<String, String>();
				attributes.put("name", sp.getString("XMPP_NAME", ""));
				attributes
						.put("phone", sp.getString("XMPP_PHONE", ""));

				attributes.put("username", newUsername);
				attributes.put("password", sp.getString(
						"XMPP_PASSWORD", newPassword));
				registration.setAttributes(attributes);

				connection.sendPacket(registration);
			} else {

				log.makeLogText("Account registered already");
			}
		} else {
			log.makeLogText("is not connection");
		}
	}

	/**
	 * 登陆
	 */
	public void login() {
		// Needs connect to have succeeded; otherwise it only logs and returns without retrying.
		if (isConnection()) {
			try {
				log.makeLogText("login");

				connection.login(sp.getString("XMPP_USERNAME", ""), sp
						.getString("XMPP_PASSWORD", ""), "AndroidpnClient");

				// The built-in notification type goes first, then any types supplied by
				// xmppPacketListener, which must be set before login to take effect.
				addPacketListener(packet);

				if (xmppPacketListener != null) {
					List<XmppPacket> packetList = xmppPacketListener
							.setXmppPacket();
					if (packetList != null) {
						for (int i = 0; i < packetList.size(); i++) {
							XmppPacket xp = packetList.get(i);
							addPacketListener(xp);
						}
					}
				}

				// The connection listener is added only after a successful login, so errors before
				// that point are handled by the catch blocks instead.
				connection.addConnectionListener(getConnectionListener());

				if (registerListtener != null) {
					registerListtener.loginResult(true);
				}
			} catch (XMPPException e) {
				e.printStackTrace();
				Log.e("XMPPException", e.toString());
				
				restart();
			}
		} else {
			log.makeLogText("is not connection");
		}
	}

	/**
	 * 断开重连
	 */
	public void restart() {
		log.makeLogText("restart");

		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
		connectionLogin();
	}

	/**
	 * Each packet's provider is registered under the same notification element and namespace. Its
	 * listener receives packets of the same class as its sample IQ, and the sample IQ is used for
	 * nothing else.
	 */
	private void addPacketListener(XmppPacket packet) {
		// 注册通知的IQ解析器
		ProviderManager.getInstance().addIQProvider("notification",
				"androidpn:iq:notification", packet.getIqProvider());

		PacketFilter packetFilter = new PacketTypeFilter(packet.getIq()
				.getClass());
		connection.addPacketListener(packet.getPacketListener(), packetFilter);
	}

	/**
	 * Sends the file to resource Smack of this client's own account on the connected service;
	 * needs a connection set by connect.
	 */
	public void sendFile(File file) throws XMPPException, InterruptedException {
		String user = sp.getString("XMPP_USERNAME", "");
		
		FileTransferManager transfer = new FileTransferManager(getConnection());
		Log.e("发送文件给: ", user+getConnection().getServiceName());
		OutgoingFileTransfer out = transfer
				.createOutgoingFileTransfer(user + "@" + getConnection().getServiceName()
						+ "/Smack");
		out.sendFile(file, file.getName());
	}
	
	/**
	 * Opens a chat with this client's own bare JID and sends the text; replies on that chat are
	 * only logged.
	 */
	public void sendText(String text) throws XMPPException {
		String user = sp.getString("XMPP_USERNAME", "");
		
		
		Chat chat = getConnection().getChatManager().createChat(user + "@" + getConnection().getServiceName(), new MessageListener() {
			
			@Override
			public void processMessage(Chat chat, Message message) {
				log.makeLogText("processMessage:"+message);
			}
		});
		chat.sendMessage(text);
		
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public Context getContext() {
		return context;
	}

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	public void setConnectionListener(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	public XmppPacketListener getXmppPacketListener() {
		return xmppPacketListener;
	}

	public void setXmppPacketListener(XmppPacketListener xmppPacketListener) {
		this.xmppPacketListener = xmppPacketListener;
	}

	public boolean isConnection() {
		return isConnection;
	}

	public boolean isRegister() {
		return sp.getBoolean("XMPP_REGISTER", false);
	}

	private String newRandomUUID() {
		String uuidRaw = UUID.randomUUID().toString();
		return uuidRaw.replaceAll("-", "");
	}

	public static  void setXmppRegisterListener(XmppRegisterListener rListtener) {
		registerListtener = rListtener;
	}
	
	public static SharedPreferences getXmppShared(Context context) {
		return context.getSharedPreferences("xmppclient_preferences", Context.MODE_PRIVATE);
	}


	public interface XmppPacketListener {
		public List<XmppPacket> setXmppPacket();
	}
	
}
