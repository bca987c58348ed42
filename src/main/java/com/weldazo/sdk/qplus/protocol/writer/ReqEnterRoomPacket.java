package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 进入房间
 *
 */
public final class ReqEnterRoomPacket extends Packet2 {
		@Override
		public final com.weldazo.sdk.qplus.packet.Packet2 copyPacket() {
				return super.copyPacket();
		}
}
