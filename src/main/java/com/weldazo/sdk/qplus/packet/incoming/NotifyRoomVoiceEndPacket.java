/*
 * Reads a room voice-end notice made of two unsigned 32-bit values, room id then voice session id,
 * eight bytes in all.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间语音结束通知 15316：[u32 roomId][u32 voiceSessionId]
 */
public final class NotifyRoomVoiceEndPacket extends IncomingPacket {

	private long roomId;
	private long voiceSessionId;

	@Override
	protected void read() {
		roomId = readLong();
		voiceSessionId = readLong();
	}

	public long getRoomId() {
		return roomId;
	}

	public long getVoiceSessionId() {
		return voiceSessionId;
	}
}
