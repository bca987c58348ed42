/*
 * Event object whose source is the incoming packet it carries; getPacket casts the source back.
 */
package com.weldazo.sdk.qplus.packet;

import java.util.EventObject;

import com.weldazo.sdk.qplus.packet.incoming.IncomingPacket;

@SuppressWarnings("serial")
public final class PacketEvent extends EventObject
{
	public PacketEvent(IncomingPacket message) {
		super(message);
	}
	public final IncomingPacket getPacket() {
		return (IncomingPacket)super.getSource();
	}
}
