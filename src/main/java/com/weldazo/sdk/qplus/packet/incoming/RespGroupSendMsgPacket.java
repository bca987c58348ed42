/*
 * Reads the group send reply: a one-byte error code, then the group id as a length-prefixed UTF-8
 * string.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 讨论组消息应答 15403：[u8 errorCode][str groupId]
 */
public final class RespGroupSendMsgPacket extends IncomingPacket {

	private int errorCode;
	private String groupId;

	@Override
	protected void read() {
		errorCode = readByte();
		groupId = readString();
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getGroupId() {
		return groupId;
	}
}
