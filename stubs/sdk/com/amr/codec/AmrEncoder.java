/* Stand-in for the AMR codec's encoder (com.amr.codec, a native AMR-NB encoder with a voice changer that no
 * package serves). It frames 8 kHz 16-bit PCM as AmrDecoder reads it back: each 20 ms frame (160 samples) is a
 * TOC byte of mode 5 (MR795, 20 payload bytes) and 20 bytes, each the mean of 8 samples kept to its high byte.
 * The voice effect that setParam chooses is not applied. */
package com.amr.codec;

import com.weldazo.sdk.qplus.api.codec.AudioProcessor;

public class AmrEncoder extends AudioProcessor {

	static final int SAMPLES = 160;
	static final int TOC = 5 << 3 | 4;
	static final int PAYLOAD = 20;
	static final int STEP = SAMPLES / PAYLOAD;

	@Override
	public void init() {
	}

	@Override
	public void setParam(int pitch, float tempo) {
	}

	/** Mode 0 encodes the whole frames among the samples, mode 1 the last, short one (padded with silence). Returns {frames, bytes}. */
	@Override
	public short[] process(short[] pcm, int offset, byte[] out, int samples, int unused, int mode) {
		int frames = mode == 1 ? (samples > 0 ? 1 : 0) : samples / SAMPLES;
		int at = 0;
		for (int f = 0; f < frames; f++) {
			out[at++] = (byte) TOC;
			for (int b = 0; b < PAYLOAD; b++) {
				int sum = 0;
				for (int i = 0; i < STEP; i++) {
					int n = f * SAMPLES + b * STEP + i;
					sum += n < samples ? pcm[offset + n] : 0;
				}
				// Real AMR-NB would write coded speech here; this stores only the high byte of
				// each mean.
				out[at++] = (byte) (sum / STEP >> 8);
			}
		}
		return new short[] { (short) frames, (short) at };
	}

	@Override
	public void release() {
	}
}
