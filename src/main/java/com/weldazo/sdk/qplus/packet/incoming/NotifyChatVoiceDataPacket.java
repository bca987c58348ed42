/*
 * Reads one chunk of private voice audio: start time, frame count, then a one-byte length, so one
 * chunk carries at most 255 bytes of voice data.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 私聊语音数据 15207：[u32 startTime][u8 frameCount][u8 字节数][voiceData]
 */
public final class NotifyChatVoiceDataPacket extends IncomingPacket {

	private long startTime;
	private int frameCount;
	private byte[] voiceData;

	@Override
	protected void read() {
		startTime = readLong();
		frameCount = readByte();
		voiceData = readBytes(readByte());
	}

	public long getStartTime() {
		return startTime;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public byte[] getVoiceData() {
		return voiceData;
	}
}
