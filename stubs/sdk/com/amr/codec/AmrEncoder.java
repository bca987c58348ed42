/* Stand-in for the AMR codec (com.amr.codec, a native AMR-NB encoder no package serves): only the members
 * the chat SDK calls, so that it compiles. It is completed by the voice work (encode then decode round-trips). */
package com.amr.codec;

import com.weldazo.sdk.qplus.api.codec.AudioProcessor;

public class AmrEncoder extends AudioProcessor {

	@Override
	public void init() {
	}

	@Override
	public void setParam(int id, float value) {
	}

	@Override
	public short[] process(short[] pcm, int offset, byte[] out, int samples, int unused, int mode) {
		throw new UnsupportedOperationException("AMR encoder: completed by the voice work");
	}

	@Override
	public void release() {
	}
}
