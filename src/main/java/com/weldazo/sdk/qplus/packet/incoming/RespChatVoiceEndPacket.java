/*
 * Reads the reply to a private voice-end request: a one-byte error code followed by the four-byte
 * start time.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 私聊语音结束应答 15209：[u8 errorCode][u32 startTime]
 */
public final class RespChatVoiceEndPacket extends IncomingPacket {

	private int errorCode;
	private long startTime;

	@Override
	protected void read() {
		errorCode = readByte();
		startTime = readLong();
	}

	public int getErrorCode() {
		return errorCode;
	}

	public long getStartTime() {
		return startTime;
	}
}
