/*
 * Connection listener that XmppManager.login attaches to each logged-in connection. A connection
 * closed by an error triggers a full disconnect, reconnect and login through XmppManager.restart;
 * the other events are only logged.
 */
package com.melsanor.lib.pn;

import com.melsanor.lib.util.LogUtil;

import org.jivesoftware.smack.ConnectionListener;

public class XmppConnectionListener implements ConnectionListener {

	LogUtil log = LogUtil.createInstance(XmppConnectionListener.class);
	
	private XmppManager xmppManager;

	public XmppConnectionListener(XmppManager cManager) {
		xmppManager = cManager;
	}

	// 关闭
	public void connectionClosed() {
		log.makeLogText("connectionClosed");
	}
	
	public void connectionClosedOnError(Exception e) {
		log.makeLogText("connectionClosedOnError");
		// Starts a new connect-and-login thread instead of blocking the callback.
		xmppManager.restart();
	}

	public void reconnectingIn(int seconds) {
		log.makeLogText("reconnectingIn");
	}

	public void reconnectionFailed(Exception e) {
		log.makeLogText("reconnectionFailed");
	}

	public void reconnectionSuccessful() {
		log.makeLogText("reconnectionSuccessful");
	}
}
