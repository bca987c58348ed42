package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间语音结束应答 15315：[u8 status][u32 roomId]
 */
public final class ChatAckEvent extends Message2 {

	private int status;
	private long roomId;

	@Override
	protected void read() {
		status = readByte();
		roomId = readLong();
	}

	public int getStatus() {
		return status;
	}

	public long getRoomId() {
		return roomId;
	}
}
