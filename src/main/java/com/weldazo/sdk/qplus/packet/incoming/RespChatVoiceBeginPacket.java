/*
 * Reads the reply to a private voice-start request: an error code byte, the raw target id, and
 * startTime as an unsigned 32-bit value.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 私聊语音开始应答 15204：[u8 errorCode][u8 长度+字节 targetId][u32 startTime]
 */
public final class RespChatVoiceBeginPacket extends IncomingPacket {

	private int errorCode;
	private byte[] targetId;
	private long startTime;

	@Override
	protected void read() {
		errorCode = readByte();
		targetId = readId();
		startTime = readLong();
	}

	public int getErrorCode() {
		return errorCode;
	}

	public byte[] getTargetId() {
		return targetId;
	}

	public long getStartTime() {
		return startTime;
	}
}
