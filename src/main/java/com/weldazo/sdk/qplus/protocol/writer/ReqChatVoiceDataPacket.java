/*
 * Builds one voice data frame: a four-byte chat id, a frame count byte, a size byte, then size
 * bytes of datas; size must fit in one byte.
 */
package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 私聊语音-数据
 *
 */
public final class ReqChatVoiceDataPacket extends OutgoingPacket {
		public final ReqChatVoiceDataPacket build(final long chatid, final int size,
																											final byte[] datas, final int frameCount) {
				this.beginPacket();
				writeLong(chatid);
				writeByte((byte)frameCount);
				writeByte((byte)size);
				writeBytes(datas, 0, size);
				this.endPacket();
				return this;
		}
}
