/*
 * Callback interface that receives a float progress value tied to one QPlusMessage.
 */
package com.weldazo.sdk.qplus.api;

import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;

public interface QPlusProgressListener {

	void onProgressUpdate(QPlusMessage message, float progress);
}
