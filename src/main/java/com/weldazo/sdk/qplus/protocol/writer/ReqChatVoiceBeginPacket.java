/*
 * Builds a packet whose body is just the recipient, written as a string with a one-byte length
 * prefix.
 */
package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 私聊语音-开始
 *
 */
public final class ReqChatVoiceBeginPacket extends OutgoingPacket {
		public final ReqChatVoiceBeginPacket build(final String to) {
				this.beginPacket();
				this.ready = true;
				writeString(to);
				this.endPacket();
				return this;
		}
}
