package com.weldazo.sdk.qplus.packet;

import java.util.EventObject;

import com.weldazo.sdk.qplus.packet.incoming.Message2;

@SuppressWarnings("serial")
public final class PacketEvent extends EventObject
{
	public PacketEvent(Message2 message) {
		super(message);
	}
	public final Message2 getPacket() {
		return (Message2)super.getSource();
	}
}
