/*
 * Declares no fields or build method; copyPacket just calls the superclass version.
 */
package com.weldazo.sdk.qplus.protocol.writer;

import com.weldazo.sdk.qplus.packet.Packet;

public final class ReqUserLogoutPacket extends OutgoingPacket {
		@Override
		public final Packet copyPacket() {
				return super.copyPacket();
		}
}
