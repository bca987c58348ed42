/*
 * Receives a response body, then the final success or error outcome.
 */
package com.weldazo.sdk.qplus.upload;

import org.apache.http.HttpEntity;

public interface ResponseCallback {
	boolean handleEntity(HttpEntity entity);

	void onSuccess();

	void onError(int errorCode);
}
