/*
 * Subclass of SingleChatDispatchHandler whose dispatchMessage only delegates to its parent.
 */
package com.weldazo.sdk.qplus.api.session;

import android.os.Message;

/**
 * 会话消息处理类
 *
 */
final class SessionMessageHandler extends SingleChatDispatchHandler {

	@Override
	public final void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
	}

}
