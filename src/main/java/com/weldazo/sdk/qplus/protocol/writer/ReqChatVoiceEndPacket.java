/*
 * Builds a packet whose body is only the chat id, written as four bytes.
 */
package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 私聊语音-终止
 *
 */
public final class ReqChatVoiceEndPacket extends OutgoingPacket {
		public final ReqChatVoiceEndPacket build(final long chatid) {
				this.beginPacket();
				this.ready = true;
				writeLong(chatid);
				this.endPacket();
				return this;
		}
}
