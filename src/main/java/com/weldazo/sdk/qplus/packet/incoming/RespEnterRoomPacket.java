/*
 * Reads the enter-room reply as a one-byte result followed by the four-byte room id.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 进入房间应答 15301：[u8 result][u32 roomId]
 */
public final class RespEnterRoomPacket extends IncomingPacket {

	private int result;
	private long roomId;

	@Override
	protected void read() {
		result = readByte();
		roomId = readLong();
	}

	public int getResult() {
		return result;
	}

	public long getRoomId() {
		return roomId;
	}
}
