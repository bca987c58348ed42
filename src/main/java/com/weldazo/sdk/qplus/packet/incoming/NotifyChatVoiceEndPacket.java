/*
 * Reads only the start time, in the same four-byte form as the startTime of the begin and data
 * packets.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 私聊语音结束通知 15210：[u32 startTime]
 */
public final class NotifyChatVoiceEndPacket extends IncomingPacket {

	private long startTime;

	@Override
	protected void read() {
		startTime = readLong();
	}

	public long getStartTime() {
		return startTime;
	}
}
