/*
 * Declares the shared services a screen's behaviors use: busy indicators, string resources, error
 * display, sending messages to one Handler, and fresh message codes.
 */
package com.melsanor.lib.ui.behavior;

import android.os.Handler;
import android.os.Message;

public interface IBaseBehavior {
	public void startShowBusy();
	public void stopShowBusy();
	
	public String[] getStringArray(int id);
	
	public String getStringById(int id);
	
	public void showErrorInfo(String errorinfo);
	
	public void sendEmptyMessage(int last);
	
	public void sendMessage(Message msg);
	
	public Handler getHandler();
	
	public int nextWhat();
}
