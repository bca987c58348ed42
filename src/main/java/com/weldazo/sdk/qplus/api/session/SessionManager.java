/*
 * Process-wide registry of open chat sessions keyed by chat type and id, created lazily through
 * getInstance. Creating the singleton registers the single, room and group dispatchers with
 * PacketDispatcher once. Lookups and creation return a session only while LoginManager.loginState
 * is 3. Single and group sessions are created on demand, while room sessions are only found. The
 * static listener methods forward straight to the single-chat and group dispatchers' handlers.
 */
package com.weldazo.sdk.qplus.api.session;

import android.content.Context;

import com.weldazo.sdk.qplus.api.login.LoginManager;
import com.weldazo.sdk.qplus.api.session.ChatSession.ChatType;
import com.weldazo.sdk.qplus.net.PacketDispatcher;

import java.util.HashMap;

/**
 * 会话管理器
 *
 */
public final class SessionManager {
	private static SessionManager instance;

	/**
	 * Keyed by sessionKey, e.g. "GroupChat-42".
	 */
	private HashMap<String, ChatSession> sessions;
	/**
	 * ChatSession.createImageMessage reads this to get the screen size; it stays null until
	 * setContext is called.
	 */
	private Context context;

	private SessionManager() {
		sessions = new HashMap<String, ChatSession>();

		PacketDispatcher.addListener(SingleChatDispatcher.getInstance());
		PacketDispatcher.addListener(RoomChatDispatcher.getInstance());
		PacketDispatcher.addListener(GroupChatDispatcher.getInstance());
	}

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/**
	 * 	根据对话类型和团队Id，或者用户Id等内容查找当前打开的对话
	 */
	ChatSession findSession(ChatType type, String id) {
		ChatSession session = null;
		// 3 表示已登录
		if (LoginManager.loginState == 3) {
			String key = sessionKey(type, id);
			session = sessions.get(key);
			// A missing group session is created here. getOrCreateSession calls back into
			// findSession only when the key exists, so the two methods never loop.
			if (session == null && type == ChatType.GroupChat)
			{
				session = getOrCreateSession(type, id);
			}
		}
		return session;
	}
	
	/**
	 * 创建一个聊天会话
	 */
	final ChatSession getOrCreateSession(ChatType type, String id) {
		ChatSession session = null;
		if (LoginManager.loginState == 3) {
			String key = sessionKey(type, id);

			// An existing session is returned through findSession, which repeats the login check.
			if (containsSession(type, id)) {
				session = findSession(type, id);
			} else {
				// Each type is bound to its dispatcher's handler, which becomes the session's
				// handler for status Messages.
				switch (type) {
				case SingleChat:
					session = new SingleChatSession(id, SingleChatDispatcher.handler);
					sessions.put(key, session);
					break;
				case RoomChat:
					session = new RoomChatSession(id, RoomChatDispatcher.messageHandler);
					sessions.put(key, session);
					break;
				case GroupChat:
					session = new GroupChatSession(id, GroupChatDispatcher.handler);
					sessions.put(key, session);
					break;
				}
			}
		}
		return session;
	}

	/**
	 * Returns null when no session has that key; the removed session is not closed here.
	 */
	final ChatSession removeSession(ChatType type, String id) {
		String key = sessionKey(type, id);
		ChatSession session = null;
		if (containsSession(type, id)) {
			session = sessions.remove(key);
		}
		return session;
	}

	private boolean containsSession(ChatType type, String id) {
		String key = sessionKey(type, id);
		return sessions.containsKey(key);
	}

	/**
	 * Drops every session from the map without calling close on any of them.
	 */
	public final void clearSessions() {
		sessions.clear();
	}

	private static String sessionKey(ChatType type, String id) {
		return new StringBuffer().append(type).append("-").append(id)
				.toString();
	}

	/**
	 * @brief 获取一个会话
	 * @param type: 聊天会话的类型，{@link >SingleChat(单人聊天)>RoomChat(语音讨论组)>GroupChat(固定团队)} 
	 * @param id：根据聊天会话的类型，需要传入指定的Id，比如用户Id、房间Id、团队Id
	 * @return 会话对象
	 */
	public final ChatSession getSession(ChatType type, String id) {
		// SingleChat uses getOrCreateSession, and GroupChat is also created on demand inside
		// findSession; RoomChat only returns an existing session. Any type returns null when not
		// logged in.
		ChatSession session = null;
		switch (type) {
		case SingleChat:
			session = getOrCreateSession(ChatType.SingleChat, id);
			break;
		case RoomChat:
			session = findSession(ChatType.RoomChat, id);
			break;
		case GroupChat:
			session = findSession(ChatType.GroupChat, id);
			break;
		}
		return session;
	}

	public final Context getContext() {
		return context;
	}

	public final void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Registers with the single-chat dispatcher's handler; no session needs to exist first.
	 */
	public static void addSingleChatListener(QPlusSingleChatListener listener) {
		SingleChatDispatcher.getInstance().handler.addListener(listener);
	}
	
	public static boolean removeSingleChatListener(QPlusSingleChatListener listener) {
		return SingleChatDispatcher.getInstance().handler.removeListener(listener);
	}

	public static void clearSingleChatListeners() {
		SingleChatDispatcher.getInstance().handler.clearListeners();
	}
	
	public static void clearGroupChatListeners()
	{
		GroupChatDispatcher.getInstance().handler.clearListeners();
	}
	
	public static void addGroupListener(QPlusGroupListener listener) {
		GroupChatDispatcher.getInstance().handler.addListener(listener);
	}
	
	public static boolean removeGroupListener(QPlusGroupListener listener) {
		return GroupChatDispatcher.getInstance().handler.removeListener(listener);
	}

}
