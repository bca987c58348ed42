/*
 * Rebroadcasts the message of each incoming NotificationIQ under XmppReceiver.RECEIVE_ACTION;
 * packets of any other type are ignored.
 */
package com.melsanor.lib.pn;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 收到推送通知后广播出去（extra "message"），由 XmppReceiver 接收
 */
public class NotificationPacketListener implements PacketListener {

	private Context context;

	public NotificationPacketListener(Context context) {
		this.context = context;
	}

	public void processPacket(Packet packet) {
		if (packet instanceof NotificationIQ) {
			Intent intent = new Intent(XmppReceiver.RECEIVE_ACTION);
			// The extra is null when the notification carried no message element.
			intent.putExtra("message", ((NotificationIQ) packet).getMessage());
			context.sendBroadcast(intent);
		}
	}
}
