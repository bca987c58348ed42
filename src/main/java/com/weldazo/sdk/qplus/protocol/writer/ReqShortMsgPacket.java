/*
 * Builds a short message: a prefixed recipient, the type as its enum ordinal byte, a two-byte
 * length, then all of msg.
 */
package com.weldazo.sdk.qplus.protocol.writer;

import com.weldazo.sdk.qplus.message.MessageType;

/**
 * 短消息
 *
 */
public final class ReqShortMsgPacket extends OutgoingPacket {
		public final ReqShortMsgPacket build(final String to, final MessageType type, final byte[] msg) {
				this.beginPacket();
				this.ready = true;
				writeString(to);
				// Reordering the MessageType constants changes the byte sent.
				writeByte((byte)type.ordinal());
				writeShort(msg.length);
				writeBytes(msg, 0, msg.length);
				this.endPacket();
				return this;
		}
}
