package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间发言应答 15307：[u8 status][u32 roomId]
 */
public final class ChatStatusEvent extends Message2 {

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
