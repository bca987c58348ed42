/*
 * Runs a room-chat session that sends room messages, streams outgoing voice and keeps one incoming
 * voice record per room member. Every per-member hook takes the member id as args[0]. The first
 * sendFile for an id registers an empty record, and later calls finish that member's file.
 * createTempFile opens a new file, sendVoice and createVoice set and get the member's voice
 * message, and sendData appends frames. Outgoing voice runs startUpload, then encodeAudio per
 * frame batch, then sendCurrentVoice. The room id is targetId parsed as a long.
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
import com.weldazo.sdk.qplus.protocol.writer.OutgoingPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqRoomPrivateSendMsgPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqRoomSendMsgPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqRoomSendVoicePacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqRoomVoiceBeginPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqRoomVoiceEndPacket;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class RoomChatSession extends ChatSession {

	// incoming voice records, keyed by member id
	private HashMap<String, GroupMemberRecord> memberRecords = new HashMap<String, GroupMemberRecord>();

	/**
	 * FIFO of private messages whose head is the one awaiting acknowledgement; onMessageAck
	 * removes it and sends the next.
	 */
	private LinkedBlockingQueue<QPlusMessage> privateMessageQueue = new LinkedBlockingQueue<QPlusMessage>();

	RoomChatSession(String targetId, Handler handler) {
		super(ChatType.RoomChat, targetId, handler);
	}

	@Override
	final void sendVoice(QPlusVoiceMessage message, Object... args) {
		// args[0] must be present; an unknown member id leaves every record untouched and is only
		// logged.
		GroupMemberRecord r = memberRecords.get(args[0]);
		if (r != null) {
			r.setVoiceMessage(message);
		} else {
			Logger.info("groupsession", "GroupMemberRecord resetIncomingVoiceFile"
							+ r);
		}
	}

	@Override
	final QPlusVoiceMessage createVoice(Object... args) {
		GroupMemberRecord r = memberRecords.get(args[0]);
		QPlusVoiceMessage msg = null;
		if (r != null) {
			msg = r.getVoiceMessage();
		} else {
			Logger.info("groupsession", "GroupMemberRecord resetIncomingVoiceFile"
							+ r);
		}
		return msg;
	}

	@Override
	public final OutgoingPacket encodeAudio(final byte[] voiceFrame, int size, final int frameCount) {
		ReqRoomSendVoicePacket dataPacket = (ReqRoomSendVoicePacket) PacketType.C2U_REQ_ROOM_SENDVOICE
				.getPacket();
		// Carries the inherited startTime rather than the room id; the packet is dispatched here
		// and null is returned.
		dataPacket.build(startTime, size, voiceFrame,
				frameCount);
		PacketDispatcher.getInstance().sendPacket(dataPacket);
		return null;
	}

	@Override
	final void sendFile(Object... args) {
		// A member with no record only gets an empty one, so the first sendFile for an id must
		// precede createTempFile, sendData, sendVoice and createVoice for it.
		GroupMemberRecord r = memberRecords.get(args[0]);
		if (r != null) {
			r.voiceFile = null;
			if (r.bufferedStream != null) {
				try {
					Logger.debug("", "write end");
					// The "#!AMR" bytes go after the last frame, then flush and close; an
					// IOException is swallowed and the stream fields are still cleared.
					r.bufferedStream.write("#!AMR".getBytes());
					r.bufferedStream.flush();
					r.bufferedStream.close();
				} catch (IOException e) {
				}
				r.bufferedStream = null;
				r.fileStream = null;
			}
		} else {
			GroupMemberRecord newRecord = this.new GroupMemberRecord();
			memberRecords.put((String)args[0], newRecord);
			Logger.info("groupsession", "GroupMemberRecord resetIncomingVoiceFile"
							+ r);
		}
	}

	@Override
	final File createTempFile(Object... args) {
		GroupMemberRecord r = memberRecords.get(args[0]);
		File ret = null;
		if (r != null) {
			ret = r.createVoiceFile();
		} else {
			Logger.info("groupsession", "GroupMemberRecord createNewIncomingVoiceFile"
							+ r);
		}
		return ret;
	}

	@Override
	final void sendData(byte[] frame, Object... args) {
		GroupMemberRecord r = memberRecords.get(args[0]);
		if (r != null) {
			if (r.bufferedStream != null) {
				try {
					r.bufferedStream.write(frame);
				} catch (IOException e) {
				}
			}
		} else {
			Logger.info("groupsession", "GroupMemberRecord writeIncomingVoiceFile"
							+ r);
		}
	}

	@Override
	final void sendMessageToServer(QPlusMessage message) {
		ReqRoomSendMsgPacket msgPacket = (ReqRoomSendMsgPacket) PacketType.C2U_REQ_ROOM_SENDMSG
				.getPacket();
		QPlusMessageType qtype = message.getType();
		MessageType mtype = QPlusMessageType.VOICE == qtype ? MessageType.EMT_VOICEFILE_EX
				: MessageType.values()[message.getType().ordinal()];
		// Long.valueOf throws NumberFormatException for a non-numeric targetId, so room sessions
		// need numeric target ids; startUpload relies on the same parse.
		msgPacket.build(Long.valueOf(targetId), mtype
				.ordinal(), message.getContent(), message.getContent().length);
		PacketDispatcher.getInstance().sendPacket(msgPacket);
	}

	@Override
	final void sendCurrentVoice() {
		ReqRoomVoiceEndPacket endPacket = (ReqRoomVoiceEndPacket) PacketType.C2U_REQ_ROOM_VOICEEND
				.getPacket();
		endPacket.writeRoomId(startTime);
		startTime = 0;
		PacketDispatcher.getInstance().sendPacket(endPacket);
	}

	@Override
	final void startUpload() {
		ReqRoomVoiceBeginPacket beginPacket = (ReqRoomVoiceBeginPacket) PacketType.C2U_REQ_ROOM_VOICEBEGIN
				.getPacket();
		beginPacket.writeRoomId(Long.valueOf(targetId));
		PacketDispatcher.getInstance().sendPacket(beginPacket);
	}

	@Override
	final VoiceRecorder createRecorder(int pitch, float tempo) {
		return new VoiceRecorder(ChatType.RoomChat, SessionManager
				.getInstance().getContext(), pitch, tempo);
	}

	/**
	 * Handles an acknowledgement by polling the head of privateMessageQueue as the acknowledged
	 * message and posting it with messageId and roomId when a handler exists. It then sends the
	 * new head unless that message is already marked sending. An empty queue makes this a no-op.
	 */
	final void onMessageAck(long roomId, int messageId) {
		QPlusMessage entity = privateMessageQueue.poll();
		if (entity != null) {
			if (handler != null) {
				// send result
				android.os.Message m = android.os.Message.obtain();
				m.what = 771;
				m.obj = entity;
				m.arg1 = messageId;
				// The cast keeps only the low 32 bits, so a room id above Integer.MAX_VALUE
				// arrives changed.
				m.arg2 = (int) roomId;
				handler.sendMessage(m);
			}
			entity = privateMessageQueue.peek();
			if (entity != null && !entity.isSending()) {
				entity.setSending(true);
				ReqRoomPrivateSendMsgPacket msgPacket = (ReqRoomPrivateSendMsgPacket) PacketType.C2U_REQ_ROOM_PRIVATE_SENDMSG
						.getPacket();
				// Reads the session's targetId field before the local targetId on the next line
				// shadows it; swapping the two lines would parse the member id as the room id.
				long sessionRoomId = Long.valueOf(targetId);
				String targetId = entity.getTargetID();
				byte[] buffer = entity.getContent();
				int length = buffer.length;
				msgPacket.build(sessionRoomId, targetId, MessageType.EMT_TEXT.ordinal(), buffer,
						length);
				PacketDispatcher.getInstance().sendPacket(msgPacket);
			}
		}
	}

	@Override
	public final void close() {
		// Drops every record. Streams still open at this point are closed only through a record's
		// finalize, which System.gc() merely requests.
		if (memberRecords != null) {
			memberRecords.clear();
			System.gc();
		}
	}

	final class GroupMemberRecord {
		public File voiceFile = null;
		public FileOutputStream fileStream = null;
		public BufferedOutputStream bufferedStream = null;
		private QPlusVoiceMessage voiceMessage;

		public final File createVoiceFile() {
			File downFile = new File(StorageUtil.getRoomDir().getAbsolutePath());
			// The name is room_<targetId>_<current millis>, e.g. room_42_t for room 42 at time t.
			// targetId belongs to the enclosing session, so files of different members differ only
			// by time.
			voiceFile = new File(downFile.getAbsolutePath() + "/room_"
					+ targetId + "_" + System.currentTimeMillis());// download file
			if (voiceFile.exists()) {
				voiceFile.delete();
			}
			// Failures are swallowed. If opening fails, fileStream and bufferedStream keep their
			// earlier values, which are null after sendFile, so sendData writes nothing.
			try {
				voiceFile.createNewFile();
			} catch (IOException e) {
			}
			try {
				fileStream = new FileOutputStream(voiceFile);
				bufferedStream = new BufferedOutputStream(fileStream, 2046);
			} catch (FileNotFoundException e) {
			}
			Logger.info("", "Incoming voice: " + voiceFile.getAbsolutePath());
			return voiceFile;
		}

		public final QPlusVoiceMessage getVoiceMessage() {
			return voiceMessage;
		}

		public final void setVoiceMessage(QPlusVoiceMessage voiceMessage) {
			this.voiceMessage = voiceMessage;
		}

		@Override
		protected final void finalize() throws Throwable {
			super.finalize();
			if (bufferedStream != null) {
				bufferedStream.close();
			}
			Logger.info("", "close");
		}
	}
}
