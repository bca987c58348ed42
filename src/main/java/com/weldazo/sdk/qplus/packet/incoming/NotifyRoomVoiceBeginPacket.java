/*
 * Reads a room voice-start notice. senderId stays as raw bytes. voiceSessionId has the same
 * unsigned 32-bit form as in the room voice data and end packets.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间语音开始通知 15311：[u32 roomId][u8 长度+字节 senderId][u32 voiceSessionId][u32 date]
 */
public final class NotifyRoomVoiceBeginPacket extends IncomingPacket {

	private long roomId;
	private byte[] senderId;
	private long voiceSessionId;
	private long date;

	@Override
	protected void read() {
		roomId = readLong();
		senderId = readId();
		voiceSessionId = readLong();
		date = readLong();
	}

	public long getRoomId() {
		return roomId;
	}

	public byte[] getSenderId() {
		return senderId;
	}

	public long getVoiceSessionId() {
		return voiceSessionId;
	}

	public long getDate() {
		return date;
	}
}
