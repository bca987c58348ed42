/*
 * Adds no body writer; copyPacket only delegates to the inherited implementation.
 */
package com.weldazo.sdk.qplus.protocol.writer;

import com.weldazo.sdk.qplus.packet.Packet;

/**
 * 进入房间
 *
 */
public final class ReqEnterRoomPacket extends OutgoingPacket {
		@Override
		public final Packet copyPacket() {
				return super.copyPacket();
		}
}
