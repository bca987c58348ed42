/*
 * Turns incoming group-chat packets into session callbacks or handler messages. A send response
 * goes to the group's session, which is found or else obtained from SessionManager. An incoming
 * group message is converted into a QPlusMessage and posted to the shared static handler. An error
 * packet with code 1 clears SessionManager's sessions. The dispatcher is a lazily built singleton,
 * and building it is what creates the handler, so getInstance must run before any message can be
 * posted.
 */
package com.weldazo.sdk.qplus.api.session;

import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.message.MessageType;
import com.weldazo.sdk.qplus.packet.PacketEvent;
import com.weldazo.sdk.qplus.packet.PacketListener;
import com.weldazo.sdk.qplus.packet.incoming.ErrorPacket;
import com.weldazo.sdk.qplus.packet.incoming.IncomingPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyGroupRecvTMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespGroupSendMsgPacket;
import com.weldazo.sdk.qplus.util.Logger;

final class GroupChatDispatcher implements PacketListener {

	/**
	 * Static and assigned only by the private constructor, so it stays null until getInstance
	 * first runs; onEvent skips posting while it is null.
	 */
	static GroupMessageHandler handler  = null;
	
	private static GroupChatDispatcher instance = null;

	private GroupChatDispatcher() {
		handler = new GroupMessageHandler();
	}

	public synchronized static GroupChatDispatcher getInstance() {
		if (instance == null) {
			instance = new GroupChatDispatcher();
		}
		return instance;
	}

	private synchronized ChatSession getSession(String targetId) {
		return SessionManager.getInstance().getSession(ChatSession.ChatType.GroupChat,
				String.valueOf(targetId));
	}

	private synchronized ChatSession findSession(String targetId) {
		return SessionManager.getInstance().findSession(ChatSession.ChatType.GroupChat,
				String.valueOf(targetId));
	}

	private synchronized void resetSessions() {
		SessionManager.getInstance().clearSessions();
	}

	/**
	 * Maps a wire index to MessageType by ordinal; any index outside 0 to values().length - 1,
	 * such as -1, yields null, and onEvent then drops the packet.
	 */
	private static MessageType toMessageType(int index) {
		MessageType[] types = MessageType.values();
		return index >= 0 && index < types.length ? types[index] : null;
	}

	@Override
	public final void onEvent(PacketEvent event) {
		IncomingPacket packet = event.getPacket();
		if (packet != null) {
			if (packet instanceof RespGroupSendMsgPacket) {
				RespGroupSendMsgPacket msgPacket = (RespGroupSendMsgPacket) packet;
				int error = msgPacket.getErrorCode();
				String targetId = msgPacket.getGroupId();
				// Falls back to getSession when no session exists yet, so a send result for a
				// group without a session still reaches one.
				ChatSession session = (findSession(targetId));
				if (session == null) {
					session = getSession(targetId);
				}
				session.onSendResult(error);
			} else if (packet instanceof NotifyGroupRecvTMsgPacket) {
				NotifyGroupRecvTMsgPacket msgPacket = (NotifyGroupRecvTMsgPacket) packet;
				MessageType type = toMessageType(msgPacket.getMessageType());
				if (type == null) {
					return;
				}
				String targetId = msgPacket.getGroupId();
				String senderId = msgPacket.getSenderId();
				long date = msgPacket.getDate();
				byte[] content = msgPacket.getContent();
				Logger.info("", "income msg " + senderId + ", " + targetId);
				QPlusMessage message = ChatSession.createMessage(type, date,
						content);
				if (message != null) {
					message.setSenderID(senderId);
					message.setTargetID(String.valueOf(targetId));
					if (handler != null) {
						// received message
						android.os.Message m = android.os.Message.obtain();
						m.what = 16;
						m.obj = message;
						handler.sendMessage(m);
					}
				}
			} else if (packet instanceof ErrorPacket) {
				final ErrorPacket errPacket = (ErrorPacket) packet;
				final int error = errPacket.getErrorCode();
				if( error == 1){
					resetSessions();
				}
			}
		}
	}

}
