/* Stand-in for the AMR codec's frame file (com.amr.codec, no package serves it): a file of AMR-NB frames
 * ([TOC][payload], no header) ended by the 5 bytes "#!AMR", read whole frames at a time while it may still
 * be growing. */
package com.amr.codec;

import com.weldazo.sdk.qplus.api.codec.AmrRandomAccessFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class AmrFile extends AmrRandomAccessFile {

	/** Payload bytes by frame type, (TOC >> 3) & 15. */
	private static final int[] SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };
	/**
	 * Standard AMR files begin with "#!AMR\n"; here these five bytes end the file, and there is no
	 * header.
	 */
	private static final byte[] END = "#!AMR".getBytes();

	static int payloadSize(int toc) {
		return SIZES[toc >> 3 & 15];
	}

	public AmrFile(File file, String mode, boolean isAmr) throws FileNotFoundException {
		super(file, mode, isAmr);
	}

	/**
	 * Reads the whole frames that fit in length bytes: {frames, bytes}. {0, 0} when no whole frame is there
	 * yet (the file is still being written), {-1, 0} at the end marker.
	 */
	@Override
	public int[] readFrame(byte[] frame, int length) throws IOException {
		int frames = 0;
		int bytes = 0;
		while (true) {
			long at = getFilePointer();
			long left = length() - at;
			int toc = left > 0 ? read() : -1;
			if (toc == END[0]) {
				byte[] end = new byte[END.length];
				end[0] = (byte) toc;
				if (left >= END.length) {
					readFully(end, 1, END.length - 1);
				}
				seek(at);
				if (frames == 0 && Arrays.equals(end, END)) {
					return new int[] { -1, 0 };
				}
				break;
			}
			int size = 1 + payloadSize(toc);
			if (toc < 0 || left < size || bytes + size > length) {
				seek(at);
				break;
			}
			frame[bytes] = (byte) toc;
			readFully(frame, bytes + 1, size - 1);
			bytes += size;
			frames++;
		}
		return new int[] { frames, bytes };
	}
}
