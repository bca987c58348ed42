/*
 * Reads a group text message. Group and sender ids are length-prefixed strings. content uses a
 * two-byte length, so it holds up to 65535 bytes, and it is kept as raw bytes.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 收到讨论组消息 15404：[str groupId][str senderId][u8 messageType][u32 date][u16 长度+内容 content]
 */
public final class NotifyGroupRecvTMsgPacket extends IncomingPacket {

	private String groupId;
	private String senderId;
	private int messageType;
	private long date;
	private byte[] content;

	@Override
	protected void read() {
		groupId = readString();
		senderId = readString();
		messageType = readByte();
		date = readLong();
		content = readBytes(readShort());
	}

	public String getGroupId() {
		return groupId;
	}

	public String getSenderId() {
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
