/*
 * Playback callbacks; AudioPlayer reports the position to onPlaying in seconds.
 */
package com.weldazo.sdk.qplus.api.codec;

public interface PlayListener {

	void onPlayStart();

	void onPlaying(float position);

	void onPlayStop();

	void onError();
}
