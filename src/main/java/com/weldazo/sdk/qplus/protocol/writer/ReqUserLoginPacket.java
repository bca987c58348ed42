/*
 * Builds the user login request unencrypted, since isValid() returns false and encrypt does
 * nothing: the MD5 bytes, a prefixed appid, then the key bytes.
 */
package com.weldazo.sdk.qplus.protocol.writer;

import com.weldazo.sdk.qplus.packet.Packet;

/**
 * 用户登录 请求包
 *
 */
public final class ReqUserLoginPacket extends OutgoingPacket {
		@Override
		public final boolean isValid() {
				return false;
		}

		@Override
		protected final void encrypt(byte[] key) throws Exception {
		}

		public final ReqUserLoginPacket build(final byte[] MD5,
																													final String appid,
																													final byte[] key ) {
				this.beginPacket();
				this.ready = true;
				// MD5 and key go in with no length prefix.
				writeBytes(MD5, 0, MD5.length);
				writeString(appid);
				writeBytes(key, 0, key.length);
				this.endPacket();
				return this;
		}

		@Override
		public final Packet copyPacket() {
				return super.copyPacket();
		}
}
