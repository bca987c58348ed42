/*
 * Reads the short message reply: an error code byte, then the target id as raw bytes with a
 * one-byte length.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 短消息应答 15201：[u8 errorCode][u8 长度+字节 targetId]
 */
public final class RespShortMsgPacket extends IncomingPacket {

	private int errorCode;
	private byte[] targetId;

	@Override
	protected void read() {
		errorCode = readByte();
		targetId = readId();
	}

	public int getErrorCode() {
		return errorCode;
	}

	public byte[] getTargetId() {
		return targetId;
	}
}
