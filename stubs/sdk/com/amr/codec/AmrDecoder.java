/* Stand-in for the AMR codec's decoder (com.amr.codec, a native AMR-NB decoder that no package serves): it
 * turns the frames AmrEncoder writes back into 8 kHz 16-bit PCM, 160 samples a frame; frames of other modes
 * decode to silence. */
package com.amr.codec;

import com.weldazo.sdk.qplus.api.codec.AmrRandomAccessFile;
import com.weldazo.sdk.qplus.api.codec.Decoder;

import java.io.File;
import java.io.FileNotFoundException;

public class AmrDecoder extends Decoder {

	@Override
	public void init() {
	}

	/** Decodes frameCount frames that follow each other in frames; returns the samples written. */
	@Override
	public int decode(byte[] frames, short[] pcm, int frameCount) {
		int at = 0;
		for (int f = 0; f < frameCount; f++) {
			int toc = frames[at] & 0xFF;
			for (int n = 0; n < AmrEncoder.SAMPLES; n++) {
				// A real AMR-NB decoder decodes coded speech; this only widens each stored high
				// byte back to a sample.
				pcm[f * AmrEncoder.SAMPLES + n] = toc == AmrEncoder.TOC
						? (short) (frames[at + 1 + n / AmrEncoder.STEP] << 8) : 0;
			}
			at += 1 + AmrFile.payloadSize(toc);
		}
		return frameCount * AmrEncoder.SAMPLES;
	}

	@Override
	public AmrRandomAccessFile openFile(File file, String mode, boolean delete) throws FileNotFoundException {
		return new AmrFile(file, mode, true);
	}
}
