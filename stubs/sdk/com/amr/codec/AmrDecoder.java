/* Stand-in for the AMR codec (com.amr.codec, a native AMR-NB decoder no package serves): only the members
 * the chat SDK calls, so that it compiles. It is completed by the voice work. */
package com.amr.codec;

import com.weldazo.sdk.qplus.api.codec.AmrRandomAccessFile;
import com.weldazo.sdk.qplus.api.codec.Decoder;

import java.io.File;
import java.io.FileNotFoundException;

public class AmrDecoder extends Decoder {

	@Override
	public void init() {
	}

	@Override
	public int decode(byte[] frames, short[] pcm, int frameCount) {
		throw new UnsupportedOperationException("AMR decoder: completed by the voice work");
	}

	@Override
	public AmrRandomAccessFile openFile(File file, String mode, boolean delete) throws FileNotFoundException {
		return new AmrFile(file, mode, true);
	}
}
