/*
 * Holder for one incoming IQ type: a sample IQ whose class XmppManager uses as the packet filter,
 * the provider that parses it, and the listener that receives it. setPacket fills all three at
 * once.
 */
package com.melsanor.lib.pn;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;

public class XmppPacket {

	private IQ iq;
	private IQProvider iqProvider;
	private PacketListener packetListener;

	public IQProvider getIqProvider() {
		return iqProvider;
	}

	public void setIqProvider(IQProvider iqProvider) {
		this.iqProvider = iqProvider;
	}

	public IQ getIq() {
		return iq;
	}

	public void setIq(IQ iq) {
		this.iq = iq;
	}

	public PacketListener getPacketListener() {
		return packetListener;
	}

	public void setPacketListener(PacketListener packetListener) {
		this.packetListener = packetListener;
	}

	public void setPacket(IQ iq, IQProvider provider, PacketListener packet) {
		setIq(iq);
		setIqProvider(provider);
		setPacketListener(packet);
	}

}
