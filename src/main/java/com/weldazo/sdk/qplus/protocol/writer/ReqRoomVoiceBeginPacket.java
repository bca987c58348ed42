/*
 * writeRoomId builds the complete packet, whose body is only the four-byte room id.
 */
package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 频道语音-开始 请求包
 *
 */
public final class ReqRoomVoiceBeginPacket extends OutgoingPacket {
		public final ReqRoomVoiceBeginPacket writeRoomId(final long roomId) {
				this.beginPacket();
				this.ready = true;
				writeLong(roomId);
				this.endPacket();
				return this;
		}
}
