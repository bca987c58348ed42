/*
 * Reads a push notice holding one unsigned type byte, from 0 to 255.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 推送通知 15101：[u8 type]
 */
public final class NotifyPushMsgPacket extends IncomingPacket {

	private int type;

	@Override
	protected void read() {
		type = readByte();
	}

	public int getType() {
		return type;
	}
}
