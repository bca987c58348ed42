/*
 * Implements a single-chat session that sends short messages, streams outgoing voice and writes
 * one incoming voice stream to a temp file. SingleChatDispatcher drives the incoming side in a
 * fixed order. sendFile finishes any previous file, createTempFile opens a new one, and sendVoice
 * stores the voice message. sendData then appends frames, and createVoice returns the stored
 * message. Outgoing voice runs startUpload, encodeAudio per frame batch, then sendCurrentVoice;
 * data and end packets carry the inherited startTime.
 */
package com.weldazo.sdk.qplus.api.session;

import android.os.Handler;

import com.weldazo.sdk.qplus.api.codec.VoiceRecorder;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.util.Logger;
import com.weldazo.sdk.qplus.storage.StorageUtil;
import com.weldazo.sdk.qplus.message.MessageType;
import com.weldazo.sdk.qplus.net.PacketDispatcher;
import com.weldazo.sdk.qplus.packet.PacketType;
import com.weldazo.sdk.qplus.protocol.writer.ReqChatVoiceBeginPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqChatVoiceDataPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqChatVoiceEndPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqShortMsgPacket;
import com.weldazo.sdk.qplus.protocol.writer.OutgoingPacket;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SingleChatSession extends ChatSession {

	/**
	 * Holds the incoming voice message between the begin and end packets; sendVoice sets it and
	 * createVoice returns it.
	 */
	private QPlusVoiceMessage voiceMessage;
	private File voiceFile = null;
	private FileOutputStream fileStream = null;
	private BufferedOutputStream bufferedStream = null;
	
	SingleChatSession(String targetId, Handler handler) {
		super(ChatType.SingleChat, targetId, handler);
	}

	@Override
	public final void sendVoice(QPlusVoiceMessage message, Object...args) {
		voiceMessage = message;
	}

	@Override
	public final QPlusVoiceMessage createVoice(Object...args) {
		return voiceMessage;
	}

	@Override
	public final OutgoingPacket encodeAudio(final byte[] voiceFrame, int size, final int frameCount) {
		ReqChatVoiceDataPacket dataPacket = (ReqChatVoiceDataPacket) PacketType.C2U_REQ_CHAT_VOICEDATA
				.getPacket();
		dataPacket.build(startTime, size, voiceFrame,
				frameCount);
		PacketDispatcher.getInstance().sendPacket(dataPacket);
		return null;
	}

	@Override
	public final void sendFile(Object...args) {
		voiceFile = null;
		if(bufferedStream!= null) {
			try {
				Logger.debug("", "write end");
				// The "#!AMR" bytes are appended after the last frame before flush and close. An
				// IOException is swallowed, yet the stream fields are still cleared, so later
				// sendData calls write nothing.
				bufferedStream.write("#!AMR".getBytes());
				bufferedStream.flush();
				bufferedStream.close();
			} catch (IOException e) {
			}
			bufferedStream = null;
			fileStream = null;
		}
	}

	@Override
	public final File createTempFile(Object...args) {
		File downFile = new File(StorageUtil.getChatDir().getAbsolutePath());
		// The name is privateChat_<targetId>_<current millis>, e.g. privateChat_u1_t for peer u1
		// at time t.
		voiceFile = new File(downFile.getAbsolutePath() + "/privateChat_"
				+ targetId + "_" + System.currentTimeMillis());// download file
		if (voiceFile.exists()) {
			voiceFile.delete();
		}
		try {
			voiceFile.createNewFile();
		} catch (IOException e) {
		}
		// Exceptions are swallowed. If the stream cannot be opened, the fields keep earlier
		// values, null after sendFile, and sendData then skips every frame.
		try {
			fileStream = new FileOutputStream(voiceFile);
			bufferedStream = new BufferedOutputStream(fileStream, 512);
		} catch (FileNotFoundException e) {
		}

		return voiceFile;
	}

	@Override
	public final void sendData(byte[] frame, Object...args) {
		if(bufferedStream != null) {
			try {
				bufferedStream.write(frame);
			} catch (IOException e) {
			}
		}
	}

	@Override
	final void sendMessageToServer(QPlusMessage message) {
		ReqShortMsgPacket msgPacket = (ReqShortMsgPacket) PacketType.C2U_REQ_SHORT_MSG
				.getPacket();
		QPlusMessageType qtype = message.getType();
		// Uses the same mapping as the other sessions: voice becomes EMT_VOICEFILE_EX, and other
		// types map by ordinal.
		MessageType mtype = QPlusMessageType.VOICE == qtype ? MessageType.EMT_VOICEFILE_EX
				: MessageType.values()[message.getType().ordinal()];
		ReqShortMsgPacket sendPacket = msgPacket
				.build(targetId, mtype, message.getContent());
		PacketDispatcher.getInstance().sendPacket(sendPacket);
	}

	@Override
	final void sendCurrentVoice() {
		ReqChatVoiceEndPacket endPacket = ((ReqChatVoiceEndPacket) PacketType.C2U_REQ_CHAT_VOICEEND
				.getPacket()).build(startTime);
		startTime = 0;
		PacketDispatcher.getInstance().sendPacket(endPacket);
	}

	@Override
	final void startUpload() {
		ReqChatVoiceBeginPacket beginPacket = ((ReqChatVoiceBeginPacket) PacketType.C2U_REQ_CHAT_VOICEBEGIN
				.getPacket()).build(targetId);
		PacketDispatcher.getInstance().sendPacket(beginPacket);
	}

	@Override
	final VoiceRecorder createRecorder(int pitch, float tempo) {
		return new VoiceRecorder(ChatType.SingleChat, SessionManager
				.getInstance().getContext(), pitch, tempo);
	}

	@Override
	public final void close() {
		// Closes without writing the end marker and leaves bufferedStream set; finalize calls this
		// when the session is collected.
		if (bufferedStream != null) {
			try {
				bufferedStream.close();
			} catch (IOException e) {
			}
		}
	}
	
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		close();
	}
}
