/*
 * Shared parser for room replies whose body is a status byte followed by a four-byte room id.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间应答的包体：[u8 status][u32 roomId]（15307 发言、15310 语音开始、15315 语音结束）
 */
public abstract class RoomStatusPacket extends IncomingPacket {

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
