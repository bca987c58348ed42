package com.weldazo.sdk.qplus.protocol.writer;

public final class ReqUserLogoutPacket extends Packet2 {
		@Override
		public final com.weldazo.sdk.qplus.packet.Packet2 copyPacket() {
				return super.copyPacket();
		}
}
