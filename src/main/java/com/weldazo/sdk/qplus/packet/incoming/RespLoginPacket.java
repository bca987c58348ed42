/*
 * Reads the user-server login reply, which holds only one unsigned result byte.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 用户服务器登录应答 15003（明文）：[u8 resultCode]
 */
public final class RespLoginPacket extends IncomingPacket {

	private int resultCode;

	@Override
	protected void read() {
		resultCode = readByte();
	}

	public int getResultCode() {
		return resultCode;
	}
}
