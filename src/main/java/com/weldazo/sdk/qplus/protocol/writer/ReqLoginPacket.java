/*
 * Builds a login reply request that is sent unencrypted: isValid() returns false, so beginPacket
 * writes flag 0, endPacket adds no padding, and the empty encrypt leaves data untouched.
 */
package com.weldazo.sdk.qplus.protocol.writer;

import com.weldazo.sdk.qplus.packet.Packet;

/**
 * 用户登录应答 请求包
 *
 */
public final class ReqLoginPacket extends OutgoingPacket {
		@Override
		public final boolean isValid() {
				return false;
		}

		@Override
		protected final void encrypt(byte[] key) throws Exception {

		}

		public final ReqLoginPacket build(final byte[] userid, final int result,
																							final String ukey1, final String ukey2, final String roomId, final String language) {
				this.beginPacket();
				this.ready = true;
				// userid goes in raw with no length prefix; the four strings after it each get a
				// one-byte prefix.
				writeBytes(userid, 0, userid.length);
				writeByte((byte)result);
				writeString(ukey1);
				writeString(ukey2);
				writeString(roomId);
				writeString(language);
				this.endPacket();
				return this;
		}

		@Override
		public final Packet copyPacket() {
				return super.copyPacket();
		}
}
