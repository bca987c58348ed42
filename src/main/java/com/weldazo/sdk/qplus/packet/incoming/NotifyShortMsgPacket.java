/*
 * Reads a one-to-one short message. senderId is raw bytes with a one-byte length. content takes a
 * two-byte little-endian length, so it may hold up to 65535 bytes.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 收到短消息 15202：[u8 长度+字节 senderId][u8 messageType][u32 date][u16 长度+内容 content]
 */
public final class NotifyShortMsgPacket extends IncomingPacket {

	private byte[] senderId;
	private int messageType;
	private long date;
	private byte[] content;

	@Override
	protected void read() {
		senderId = readId();
		messageType = readByte();
		date = readLong();
		content = readBytes(readShort());
	}

	public byte[] getSenderId() {
		return senderId;
	}

	public int getMessageType() {
		return messageType;
	}

	public long getDate() {
		return date;
	}

	public byte[] getContent() {
		return content;
	}
}
