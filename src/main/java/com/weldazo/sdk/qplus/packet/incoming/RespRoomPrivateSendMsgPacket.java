/*
 * Reads the room private send reply: a result byte, then room id and message id as unsigned 32-bit
 * values, nine bytes in all.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间单播消息应答 15318：[u8 result][u32 roomId][u32 msgId]
 */
public final class RespRoomPrivateSendMsgPacket extends IncomingPacket {

	private int result;
	private long roomId;
	private long msgId;

	@Override
	protected void read() {
		result = readByte();
		roomId = readLong();
		msgId = readLong();
	}

	public int getResult() {
		return result;
	}

	public long getRoomId() {
		return roomId;
	}

	public long getMsgId() {
		return msgId;
	}
}
