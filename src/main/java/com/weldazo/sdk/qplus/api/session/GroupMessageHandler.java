/*
 * Delegates dispatchMessage to SingleChatDispatchHandler; the added listener switch does nothing
 * for any message code.
 */
package com.weldazo.sdk.qplus.api.session;

import android.os.Message;

final class GroupMessageHandler extends SingleChatDispatchHandler {

	@Override
	public final void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		if (listeners != null) {
			Object[] array = listeners.toArray();
			switch (msg.what) {
			case 16:
			default:
				break;
			}
		}
	}

}
