/*
 * An IQ packet carrying one optional text message, written out as a notification child element.
 */
package com.melsanor.lib.pn;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 推送通知 IQ: &lt;notification xmlns="androidpn:iq:notification"&gt;&lt;message&gt;..&lt;/message&gt;&lt;/notification&gt;
 */
public class NotificationIQ extends IQ {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<notification xmlns=\"androidpn:iq:notification\">");
		// With no message the element is left empty. escapeForXML keeps characters such as < and &
		// in the text from breaking the XML.
		if (message != null) {
			buf.append("<message>").append(StringUtils.escapeForXML(message)).append("</message>");
		}
		buf.append("</notification>");
		return buf.toString();
	}
}
