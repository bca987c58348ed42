/*
 * Reads a private voice-start notice; senderId stays as raw bytes, and both times are unsigned
 * 32-bit values held in longs, so they are never negative.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 私聊语音开始通知 15205：[u8 长度+字节 senderId][u32 startTime][u32 date]
 */
public final class NotifyChatVoiceBeginPacket extends IncomingPacket {

	private byte[] senderId;
	private long startTime;
	private long date;

	@Override
	protected void read() {
		senderId = readId();
		startTime = readLong();
		date = readLong();
	}

	public byte[] getSenderId() {
		return senderId;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getDate() {
		return date;
	}
}
