/*
 * Builds a room voice frame: a four-byte room id, a frame count byte, a one-byte size, then size
 * bytes of datas; size must fit in a byte.
 */
package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 频道语音-数据
 *
 */
public final class ReqRoomSendVoicePacket extends OutgoingPacket {
		public final ReqRoomSendVoicePacket build(final long id, final int size,
																														final byte[] datas, final int frameCount) {
				this.beginPacket();
				writeLong(id);
				writeByte((byte)frameCount);
				writeByte((byte)size);
				writeBytes(datas, 0, size);
				this.endPacket();
				return this;
		}
}
