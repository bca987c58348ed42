/*
 * Voice presets, each carrying a signed pitch offset and a tempo value; the constructor stores the
 * pitch and sets every constant's tempo to 0.0.
 */
package com.weldazo.sdk.qplus.api;

public enum WhineMode {

	DEFAULT(0, 0.0f),
    FATHER_CHRISTMAS(-5, 0.0f),
	OPTIMUS(-8, 0.0f),
	DOLPHINE(+7, 0.0f),
	BABY(+4, 0.0f),
	SUBWOOFER(-3, 0.0f);

	private int pitch = 0;
	private float tempo = 0.0f;
	
	private WhineMode (int pitch, float tempo) {
		this.pitch = pitch;
		this.tempo = 0.0f;
	}

    public final int getPitch() {
		return this.pitch;
	}

	public final float getTempo() {
		return this.tempo;
	}
}
