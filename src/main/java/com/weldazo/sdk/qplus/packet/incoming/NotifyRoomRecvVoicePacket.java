/*
 * Reads a room voice chunk: room and voice session ids as unsigned 32-bit values, then a frame
 * count, then a one-byte length that caps data at 255 bytes.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间语音数据 15313：[u32 roomId][u32 voiceSessionId][u8 frameCount][u8 字节数][data]
 */
public final class NotifyRoomRecvVoicePacket extends IncomingPacket {

	private long roomId;
	private long voiceSessionId;
	private int frameCount;
	private byte[] data;

	@Override
	protected void read() {
		roomId = readLong();
		voiceSessionId = readLong();
		frameCount = readByte();
		data = readBytes(readByte());
	}

	public long getRoomId() {
		return roomId;
	}

	public long getVoiceSessionId() {
		return voiceSessionId;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public byte[] getData() {
		return data;
	}
}
