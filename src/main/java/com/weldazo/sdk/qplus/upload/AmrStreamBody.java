/*
 * Multipart body that streams AMR frames from a file that may still be growing. writeTo calls
 * readFrame in a loop. A negative res[0] or an EOFException ends the stream, and 0 means wait 50
 * ms and retry. Otherwise res[1] bytes are written. After writeTo, getEnd gives the next start
 * offset, or -1 at the end, and getCount gives the bytes sent.
 */
package com.weldazo.sdk.qplus.upload;

import com.weldazo.sdk.qplus.api.codec.AmrRandomAccessFile;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * 语音上传的文件体：从 pos 起写出整帧（文件可能仍在录音中，暂无新帧时等待），
 * 直到结尾标记 "#!AMR"，或已写出 maxLen 字节（maxLen 小于 0 时不限）
 */
public final class AmrStreamBody extends AbstractContentBody {

	private final AmrRandomAccessFile file;
	private final String fileName;
	private final long pos;
	private final long maxLen;
	private long count = 0;
	private boolean finished = false;

	public AmrStreamBody(AmrRandomAccessFile file, String fileName, long pos, long maxLen) {
		super(ContentType.APPLICATION_OCTET_STREAM);
		this.file = file;
		this.fileName = fileName;
		this.pos = pos;
		this.maxLen = maxLen;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		byte[] buf = new byte[256];
		file.seek(pos);
		// maxLen is checked only between frames, so a send can overshoot it by up to one frame:
		// with maxLen 100 and 30-byte frames, four frames go out and count ends at 120.
		while (maxLen < 0 || count < maxLen) {
			int[] res;
			try {
				res = file.readFrame(buf, buf.length);
			} catch (EOFException e) {
				res = new int[] { -1, 0 };
			}
			if (res[0] < 0) {
				finished = true;
				break;
			}
			if (res[0] == 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
				continue;
			}
			out.write(buf, 0, res[1]);
			count += res[1];
		}
		out.flush();
	}

	/** 写到文件结尾时为 -1，否则为下次上传的起点 */
	public long getEnd() {
		return finished ? -1 : pos + count;
	}

	/** 本次写出的字节数 */
	public long getCount() {
		return count;
	}

	@Override
	public String getFilename() {
		return fileName;
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

	@Override
	public long getContentLength() {
		return -1;
	}
}
