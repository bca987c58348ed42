/*
 * Streams encoded frames from a file to a FrameListener on its own thread. start() launches run(),
 * which opens an AmrFile and polls readFrame, handing each non-empty batch to onFrame and waiting
 * 50 ms whenever no frames are ready. This goes on until end of file, an I/O error or a negative
 * count, then onFinished is called and the file is closed.
 */
package com.weldazo.sdk.qplus.api.codec;

import com.amr.codec.AmrFile;
import com.weldazo.sdk.qplus.util.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileFrameReader implements Runnable {

	private static String TAG = FileFrameReader.class.getSimpleName();
	
	private File file;
	private FrameListener listener;
	private AmrRandomAccessFile reader;

	public FileFrameReader(final File file, final FrameListener listener) throws FileNotFoundException {
		// Fails early on a null or missing file; start() checks existence again and returns false
		// if the file is gone.
		if (file == null || !file.exists()) {
			throw new FileNotFoundException();
		}
		this.file = file;
		this.listener = listener;
	}

	public final boolean start() {
		boolean ret = false;
		if (this.file != null && this.file.exists()) {
			new Thread(this).start();
			ret = true;
		}
		return ret;
	}

	@Override
	public void run() {
		try {
			// If opening fails, run returns without calling onFinished.
			this.reader = new AmrFile(this.file, "r", true);
		} catch (FileNotFoundException e2) {
			return;
		}
		byte[] read_buf = new byte[256];
		if (this.listener != null) {
			int totalFrames = 0;
			while (this.listener != null) {
				int[] decodeResult;
				try {
					decodeResult = this.reader.readFrame(read_buf, read_buf.length);
				} catch (EOFException eofE) {
					break;
				} catch (IOException ioE) {
					break;
				}
				if (decodeResult[0] < 0) {
					break;
				}
				if (this.listener != null && decodeResult[0] > 0) {
					totalFrames += decodeResult[0];
					this.listener.onFrame(read_buf, decodeResult[1], decodeResult[0]);
				} else {
					// Zero frames means nothing readable yet, so wait 50 ms and poll again rather
					// than stop.
					synchronized (this) {
						try {
							wait(50);
						} catch (InterruptedException e) {
						}
					}
				}
			}
			try {
				Logger.debug(TAG, "send stop");
				if(this.listener!=null){
					this.listener.onFinished();
				}
				Logger.debug(TAG, "send frames : " + totalFrames);
			} catch (Exception e) {
			}
		}
		try {
			this.reader.close();
		} catch (IOException e) {
		}
	}

	public interface FrameListener {

		public void onFrame(byte[] buf, int size, int frameCount);

		public void onFinished();
	}

}
