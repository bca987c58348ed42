/*
 * Builds a room message: a four-byte room id, a type byte, a two-byte size, then the first size
 * bytes of datas.
 */
package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 频道发言
 *
 */
public final class ReqRoomSendMsgPacket extends OutgoingPacket {
		public final ReqRoomSendMsgPacket build(final long id, final int msgType, final byte[] datas, final int size) {
				this.beginPacket();
				this.ready = true;
				writeLong(id);
				writeByte((byte)msgType);
				writeShort(size);
				writeBytes(datas, 0, size);
				this.endPacket();
				return this;
		}
}
