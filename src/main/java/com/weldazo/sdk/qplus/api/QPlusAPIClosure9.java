package com.weldazo.sdk.qplus.api;

import com.weldazo.sdk.qplus.api.login.QPlusGeneralListener;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.http.request.ChatHistoryRequest;

import java.util.ArrayList;
import java.util.List;

final class QPlusAPIClosure9 extends ChatHistoryRequest {

	private QPlusAPI api;
	private List<QPlusMessage> messages = null;
	private int offset;
	private String chatId;

	QPlusAPIClosure9(QPlusAPI api, String host, String port) {
		super(host, port);
		this.api = api;
	}

	@Override
	public final void onHistory(ArrayList<QPlusMessage> messages, int offset, String chatId) {
		this.messages = messages;
		this.offset = offset;
		this.chatId = chatId;
	}

	@Override
	public final void onSuccess() {
		if (api.generalListeners != null) {
			for (Object l : api.generalListeners.toArray()) {
				((QPlusGeneralListener) l).onGetHistoryMessageList((ArrayList<QPlusMessage>) this.messages, this.offset, this.chatId);
			}
		}
	}

	@Override
	public final void onError(int errorCode) {
		if (api.generalListeners != null) {
			for (Object l : api.generalListeners.toArray()) {
				((QPlusGeneralListener) l).onGetHistoryMessageList(null, this.offset, this.chatId);
			}
		}
	}
}
