/*
 * Reads the leave-room reply, laid out like the enter-room reply: result byte, then four-byte room
 * id.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 离开房间应答 15303：[u8 result][u32 roomId]
 */
public final class RespLeaveRoomPacket extends IncomingPacket {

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
