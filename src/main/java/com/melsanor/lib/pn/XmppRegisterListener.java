/*
 * Callbacks reporting account registration results and successful logins to the app.
 */
package com.melsanor.lib.pn;

public interface XmppRegisterListener {

	public void loginResult(boolean success);
	public void registerResult(boolean success);
}
