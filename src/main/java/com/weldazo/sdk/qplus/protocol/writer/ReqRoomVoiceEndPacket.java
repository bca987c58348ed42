/*
 * writeRoomId frames a complete packet whose body is only the room id, written as four bytes.
 */
package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 频道语音-终止
 *
 */
public final class ReqRoomVoiceEndPacket extends OutgoingPacket {
		public final ReqRoomVoiceEndPacket writeRoomId(final long roomId) {
				this.beginPacket();
				this.ready = true;
				writeLong(roomId);
				this.endPacket();
				return this;
		}
}
