/*
 * finishEmpty frames a packet from the header alone, writing no body fields of its own.
 */
package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 第一包登录 客户端->服务器
 *
 */
public final class NotifyClientOnlinePacket extends OutgoingPacket {
		/**
		 * 包中无内容
		 */
		public final NotifyClientOnlinePacket finishEmpty() {
				this.beginPacket();
				this.endPacket();
				return this;
		}
}
