/*
 * Wraps the multipart body's output stream so that every write reports the running byte count,
 * boundaries included, to a ProgressListener. A caller can then turn bytes written into upload
 * progress.
 */
package com.weldazo.sdk.qplus.upload;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressEntity extends MultipartEntity {
	private final ProgressListener listener;

	public ProgressEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public final void writeTo(OutputStream out) throws IOException {
		super.writeTo(new ProgressOutputStream(out, listener));
	}

	public static final class ProgressOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long bytesWritten;

		public ProgressOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			bytesWritten = 0;
		}

		@Override
		public final void write(byte[] buffer, int offset, int length)
				throws IOException {
			// Forwards the whole block in one call rather than byte by byte, then reports the new
			// total once.
			out.write(buffer, offset, length);
			bytesWritten += length;
			listener.onBytesWritten(bytesWritten);
		}

		@Override
		public final void write(int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten++;
			listener.onBytesWritten(bytesWritten);
		}
	}
}
