/*
 * Builds a group message: a prefixed group id, a type byte, a two-byte size, then the first size
 * bytes of datas, which must be at least that long.
 */
package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 讨论组消息请求包
 *
 */
public final class ReqGroupSendMsgPacket extends OutgoingPacket {
		public final ReqGroupSendMsgPacket build(final String groupid, final int msgType, final byte[] datas, final int size) {
				this.beginPacket();
				this.ready = true;
				writeString(groupid);
				writeByte((byte)msgType);
				writeShort(size);
				writeBytes(datas, 0, size);
				this.endPacket();
				return this;
		}
}
