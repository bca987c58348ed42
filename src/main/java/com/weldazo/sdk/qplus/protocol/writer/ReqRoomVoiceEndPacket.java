package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 频道语音-终止
 *
 */
public final class ReqRoomVoiceEndPacket extends Packet2 {
		public final ReqRoomVoiceEndPacket writeRoomId(final long roomId) {
				this.beginPacket();
				this.ready = true;
				writeLong(roomId);
				this.endPacket();
				return this;
		}
}
