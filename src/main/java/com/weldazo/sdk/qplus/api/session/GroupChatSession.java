/*
 * Provides a group-chat session that sends only whole messages: sendMessageToServer builds and
 * dispatches a group send packet, and createRecorder returns a recorder tagged GroupChat. The
 * voice-streaming and file hooks inherited from ChatSession do nothing here. createVoice,
 * encodeAudio and createTempFile return null, so group-chat callers get no voice message, packet
 * or file from them.
 */
package com.weldazo.sdk.qplus.api.session;

import android.os.Handler;

import com.weldazo.sdk.qplus.api.codec.VoiceRecorder;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.message.MessageType;
import com.weldazo.sdk.qplus.net.PacketDispatcher;
import com.weldazo.sdk.qplus.packet.PacketType;
import com.weldazo.sdk.qplus.protocol.writer.OutgoingPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqGroupSendMsgPacket;

import java.io.File;

public final class GroupChatSession extends ChatSession {
	GroupChatSession(String targetId, Handler handler) {
		super(ChatType.GroupChat, targetId, handler);
	}

	@Override
	final void sendVoice(QPlusVoiceMessage message, Object...args) {
	}

	@Override
	final QPlusVoiceMessage createVoice(Object...args) {
		return null;
	}

	@Override
	public final OutgoingPacket encodeAudio(byte[] voiceFrame, int size, int frameCount) {
		return null;
	}

	@Override
	final void sendFile(Object...args) {
	}

	@Override
	final File createTempFile(Object...args) {
		return null;
	}

	@Override
	final void sendData(byte[] frame, Object...args) {
	}

	@Override
	final void sendMessageToServer(QPlusMessage message) {
		ReqGroupSendMsgPacket msgPacket = (ReqGroupSendMsgPacket) PacketType.C2U_REQ_GROUP_SENDMSG
				.getPacket();
		QPlusMessageType qtype = message.getType();
		// Voice goes out as EMT_VOICEFILE_EX, and every other type maps by ordinal. This assumes
		// both enums list matching types in the same order, e.g. QPlusMessageType ordinal 0 is
		// sent as MessageType ordinal 0.
		MessageType mtype = QPlusMessageType.VOICE == qtype ? MessageType.EMT_VOICEFILE_EX
				: MessageType.values()[message.getType().ordinal()];
		msgPacket.build(targetId, mtype.ordinal(), message.getContent(),
				message.getContent().length);
		PacketDispatcher.getInstance().sendPacket(msgPacket);
	}

	@Override
	final void sendCurrentVoice() {
	}

	@Override
	final void startUpload() {
	}

	@Override
	final VoiceRecorder createRecorder(int pitch, float tempo) {
		return new VoiceRecorder(ChatType.GroupChat, SessionManager
				.getInstance().getContext(), pitch, tempo);
	}

}
