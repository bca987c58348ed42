/*
 * Builds a NotificationIQ from the XML events of a notification element.
 */
package com.melsanor.lib.pn;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析推送通知 IQ
 */
public class NotificationIQProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notification = new NotificationIQ();
		int eventType = parser.next();
		// Reads events until the closing notification tag. Each message element's text goes to
		// setMessage, so with several the last wins, and with none the message stays null.
		while (!(eventType == XmlPullParser.END_TAG && "notification".equals(parser.getName()))) {
			if (eventType == XmlPullParser.START_TAG && "message".equals(parser.getName())) {
				notification.setMessage(parser.nextText());
			}
			eventType = parser.next();
		}
		return notification;
	}
}
