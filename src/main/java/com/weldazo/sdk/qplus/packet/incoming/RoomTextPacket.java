/*
 * Shared parser for room text messages. It reads the room id as unsigned 32 bits, then the sender
 * id as raw bytes with a one-byte length. A type byte and the date follow. content comes last,
 * with a two-byte length of up to 65535 bytes.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间文字消息的包体：[u32 roomId][u8 长度+字节 senderId][u8 msgType][u32 date][u16 长度+内容 content]
 * （15308 房间消息、15319 房间单播消息）
 */
public abstract class RoomTextPacket extends IncomingPacket {

	private long roomId;
	private byte[] senderId;
	private int msgType;
	private long date;
	private byte[] content;

	@Override
	protected void read() {
		roomId = readLong();
		senderId = readId();
		msgType = readByte();
		date = readLong();
		content = readBytes(readShort());
	}

	public long getRoomId() {
		return roomId;
	}

	public byte[] getSenderId() {
		return senderId;
	}

	public int getMsgType() {
		return msgType;
	}

	public long getDate() {
		return date;
	}

	public byte[] getContent() {
		return content;
	}
}
