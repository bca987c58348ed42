/* Stand-in for the AMR codec's frame file (com.amr.codec, no package serves it): only the members the chat
 * SDK calls, so that it compiles. It is completed by the voice work (whole frames up to the "#!AMR" end). */
package com.amr.codec;

import com.weldazo.sdk.qplus.api.codec.AmrRandomAccessFile;

import java.io.File;
import java.io.FileNotFoundException;

public class AmrFile extends AmrRandomAccessFile {

	public AmrFile(File file, String mode, boolean isAmr) throws FileNotFoundException {
		super(file, mode, isAmr);
	}

	@Override
	public int[] readFrame(byte[] frame, int length) {
		throw new UnsupportedOperationException("AMR frames: completed by the voice work");
	}
}
