/*
 * Builds a one-to-one room message: a four-byte recipient id, a prefixed sender string, a type
 * byte, a two-byte size, then size bytes of datas.
 */
package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 单播消息
 *
 */
public final class ReqRoomPrivateSendMsgPacket extends OutgoingPacket {
		public final ReqRoomPrivateSendMsgPacket build(final long to, final String from, final int msgType, final byte[] datas, final int size) {
				this.beginPacket();
				this.ready = true;
				writeLong(to);
				writeString(from);
				writeByte((byte)msgType);
				writeShort(size);
				writeBytes(datas, 0, size);
				this.endPacket();
				return this;
		}
}
