package com.weldazo.sdk.qplus.api;

import com.weldazo.sdk.qplus.api.login.QPlusGeneralListener;
import com.weldazo.sdk.qplus.api.session.beans.QPlusBigImageMessage;
import com.weldazo.sdk.qplus.http.request.FileDownloadRequest;

import java.io.File;

final class QPlusAPIClosure7 extends FileDownloadRequest {

	private final QPlusBigImageMessage message;
	private final QPlusProgressListener listener;
	private final QPlusAPI.DownloadHandler downloadHandler;
	private QPlusAPI api;

	QPlusAPIClosure7(QPlusAPI api, String host, String port, String contextPath,
							String user, QPlusBigImageMessage message, QPlusAPI.DownloadHandler downloadHandler, QPlusProgressListener l) {
		super(host, port, contextPath, user);
		this.api = api;
		this.message = message;
		this.downloadHandler = downloadHandler;
		this.listener = l;
	}

	@Override
	public final void onFinished(File resFile) {
		message.setResFile(resFile);
	}

	@Override
	public final void onSuccess() {
		api.handler.post(new Runnable() {
			@Override
			public final void run() {
				if (api.generalListeners != null) {
					for (Object l : api.generalListeners.toArray()) {

						if (message.getResFile() != null) {
							((QPlusGeneralListener) l).onGetRes(message, true);
						} else {
							((QPlusGeneralListener) l).onGetRes(message, false);
						}
					}
				}
				synchronized (downloadHandler.pendingResIds) {
					downloadHandler.pendingResIds.remove(message.getResURL());
				}
			}
		});
	}

	@Override
	public final void onProgress(float progress) {
		super.onProgress(progress);
		api.handler.post(new Runnable() {
			@Override
			public final void run() {
				if (listener != null) {
					listener.onProgressUpdate(message, progress);
				}
			}
		});
	}

	@Override
	public final void onError(int errorCode) {
		api.handler.post(new Runnable() {
			@Override
			public final void run() {
				if (api.generalListeners != null) {
					for (Object l : api.generalListeners.toArray()) {
						((QPlusGeneralListener) l).onGetRes(message, false);
					}
				}
				synchronized (downloadHandler.pendingResIds) {
					downloadHandler.pendingResIds.remove(message.getResURL());
				}
			}
		});
	}
}
