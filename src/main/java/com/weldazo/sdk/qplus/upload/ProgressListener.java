/*
 * Upload progress callback receiving the total bytes written so far.
 */
package com.weldazo.sdk.qplus.upload;

/**
 * 上传进度：已写出的字节数
 */
public interface ProgressListener {
	void onBytesWritten(long totalBytes);
}
