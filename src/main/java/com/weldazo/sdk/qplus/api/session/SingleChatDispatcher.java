/*
 * Routes single-chat packets to the matching SingleChatSession: send results, incoming text
 * messages, and the begin, data and end packets of voice streams in both directions. Voice packets
 * after the begin name the stream only by its start time, so voiceTargets maps each start time to
 * the peer id. Begin packets add the entry, data packets look it up and end packets remove it.
 * Incoming messages are posted to the static handler built by the private constructor. An error
 * packet with code 1 clears SessionManager's sessions together with this map.
 */
package com.weldazo.sdk.qplus.api.session;

import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.message.MessageType;
import com.weldazo.sdk.qplus.packet.PacketEvent;
import com.weldazo.sdk.qplus.packet.PacketListener;
import com.weldazo.sdk.qplus.packet.incoming.ErrorPacket;
import com.weldazo.sdk.qplus.packet.incoming.IncomingPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyChatVoiceBeginPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyChatVoiceDataPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyChatVoiceEndPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyShortMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespChatVoiceBeginPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespChatVoiceEndPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespShortMsgPacket;
import com.weldazo.sdk.qplus.storage.ByteUtils;
import com.weldazo.sdk.qplus.util.Logger;

import java.io.File;
import java.util.HashMap;

final class SingleChatDispatcher implements PacketListener {

	/**
	 * Null until getInstance first creates the singleton; posts are skipped while it is null.
	 */
	static SingleChatDispatchHandler handler  = null;
	/**
	 * Maps a voice stream's start time to its peer id; each entry stays until the end packet for
	 * that start time arrives or a reset clears the map.
	 */
	private HashMap<Long, String> voiceTargets = new HashMap<Long, String>();
	private static SingleChatDispatcher instance = null;

	private SingleChatDispatcher() {
		handler = new SingleChatDispatchHandler();
	}

	public synchronized static SingleChatDispatcher getInstance() {
		if (instance == null) {
			instance = new SingleChatDispatcher();
		}
		return instance;
	}

	/**
	 * Looks up existing sessions only, through findSession, so packets for a peer without a
	 * session are dropped by the callers' null checks.
	 */
	private synchronized ChatSession getSession(String targetId) {
		return SessionManager.getInstance().findSession(ChatSession.ChatType.SingleChat,
				targetId);
	}

	private synchronized void resetSessions() {
		SessionManager.getInstance().clearSessions();
		voiceTargets.clear();
	}

	private static MessageType toMessageType(int index) {
		MessageType[] types = MessageType.values();
		return index >= 0 && index < types.length ? types[index] : null;
	}

	@Override
	public final void onEvent(PacketEvent event) {
		IncomingPacket packet = event.getPacket();
		if (packet != null) {
			if (packet instanceof RespShortMsgPacket) {
				RespShortMsgPacket msgPacket = (RespShortMsgPacket) packet;
				int error = msgPacket.getErrorCode();
				String targetId = ByteUtils.bytesToString(msgPacket.getTargetId());
				// A send result never creates a session here; it is reported only when one already
				// exists.
				ChatSession session = (getSession(targetId));
				if (session != null)
					session.onSendResult(error);
			} else if (packet instanceof NotifyShortMsgPacket) {
				NotifyShortMsgPacket msgPacket = (NotifyShortMsgPacket) packet;
				MessageType type = toMessageType(msgPacket.getMessageType());
				if (type == null) {
					return;
				}
				String targetId = ByteUtils.bytesToString(msgPacket.getSenderId());
				long date = msgPacket.getDate();
				byte[] content = msgPacket.getContent();
				ChatSession session = SessionManager.getInstance().getSession(ChatSession.ChatType.SingleChat, targetId);
				if (session != null) {
					QPlusMessage message = ChatSession.createMessage(type, date,
							content);
					if (message != null) {
						if (handler != null) {
							// The peer is the sender and the logged-in user, LoginUtils.userId, is
							// the target.
							message.setSenderID(targetId);
							message.setTargetID(LoginUtils.userId);
							// received message
							android.os.Message m = android.os.Message.obtain();
							m.what = 16;
							m.obj = message;
							handler.sendMessage(m);
						}
					}
				}
			} else if (packet instanceof RespChatVoiceBeginPacket) {
				RespChatVoiceBeginPacket msgPacket = (RespChatVoiceBeginPacket) packet;
				int errcode = msgPacket.getErrorCode();
				String targetId = ByteUtils.bytesToString(msgPacket.getTargetId());
				long stime = msgPacket.getStartTime();
				Logger.info("", "on send voice " + errcode);
				ChatSession session = (getSession(targetId));
				if (session != null) {
					// Registered before sendVoiceFile so the matching RespChatVoiceEndPacket,
					// which carries only the start time, can be routed back to this peer.
					voiceTargets.put(stime, targetId);
					session.sendVoiceFile(errcode, stime);
				}
			} else if (packet instanceof NotifyChatVoiceBeginPacket) {
				NotifyChatVoiceBeginPacket msgPacket = (NotifyChatVoiceBeginPacket) packet;
				String targetId = ByteUtils.bytesToString(msgPacket.getSenderId());
				long stime = msgPacket.getStartTime();
				long date = msgPacket.getDate();
				Logger.info("", "id voice " + targetId);
				ChatSession session = SessionManager.getInstance().getSession(ChatSession.ChatType.SingleChat, targetId);
				if (session != null) {
					// Order matters: sendFile finishes any previous incoming file, createTempFile
					// opens a new one, and sendVoice stores the message that later data and end
					// packets fetch with createVoice.
					session.sendFile();
					File voiceFile = session.createTempFile();

					QPlusVoiceMessage voiceMessage = new QPlusVoiceMessage();
					voiceMessage.setResFile(voiceFile);
					voiceMessage.setType(QPlusMessageType.VOICE);
					voiceMessage.setDate(date);
					voiceMessage.setSenderID(targetId);
					voiceMessage.setTargetID(LoginUtils.userId);
					voiceTargets.put(stime, targetId);
					session.sendVoice(voiceMessage);
					if (handler != null) {
						// received message
						android.os.Message m = android.os.Message.obtain();
						m.what = 16;
						m.obj = voiceMessage;
						handler.sendMessage(m);
					}
				}
			} else if (packet instanceof NotifyChatVoiceDataPacket) {
				NotifyChatVoiceDataPacket msgPacket = (NotifyChatVoiceDataPacket) packet;
				long stime = msgPacket.getStartTime();
				byte[] payload = msgPacket.getVoiceData();
				int duration = msgPacket.getFrameCount();
				ChatSession session = getSession(voiceTargets.get(stime));
				if (session != null) {
					session.sendData(payload);
					QPlusVoiceMessage voice = session.createVoice();
					long time = voice.getDuration();
					// Each frame adds 20 to the stored duration; e.g. a packet of 6 frames on a
					// message at 100 leaves it at 220.
					time += duration * 20;
					voice.setDuration(time);
					if (handler != null) {
						// incoming voice data
						android.os.Message m = android.os.Message.obtain();
						m.what = 17;
						m.obj = voice;
						handler.sendMessage(m);
					}
				}
			} else if (packet instanceof RespChatVoiceEndPacket) {
				RespChatVoiceEndPacket msgPacket = (RespChatVoiceEndPacket) packet;
				int errcode = msgPacket.getErrorCode();
				long stime = msgPacket.getStartTime();
				Logger.info("", "on stop voice " + errcode);
				// remove rather than get, so the start time is forgotten once the upload result
				// arrives.
				ChatSession session = getSession(voiceTargets.remove(stime));
				if (session != null) {
					session.onVoiceUploadResult(errcode);
				}
			} else if (packet instanceof NotifyChatVoiceEndPacket) {
				long stime = ((NotifyChatVoiceEndPacket) packet).getStartTime();
				ChatSession session = getSession(voiceTargets.remove(stime));
				if (session != null) {
					// Fetched before sendVoice(null) clears it from the session; sendFile then
					// writes the end marker and closes the file before the finished message is
					// posted.
					QPlusVoiceMessage voice = session.createVoice();
					session.sendVoice(null);
					session.sendFile();
					if (handler != null) {
						// incoming voice finished
						android.os.Message m = android.os.Message.obtain();
						m.what = 18;
						m.obj = voice;
						handler.sendMessage(m);
					}
				}
			} else if (packet instanceof ErrorPacket) {
				final ErrorPacket errPacket = (ErrorPacket) packet;
				final int error = errPacket.getErrorCode();
				// Code 1 is the only error acted on; other error codes are ignored here.
				if( error == 1){
					resetSessions();
				}
			}
		}
	}

}
