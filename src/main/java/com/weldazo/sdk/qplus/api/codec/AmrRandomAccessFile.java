/*
 * Abstract RandomAccessFile base for frame-based readers: it opens the file through the
 * superclass, records whether the content is AMR, and leaves frame reading to subclasses.
 */
package com.weldazo.sdk.qplus.api.codec;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class AmrRandomAccessFile extends RandomAccessFile {

	public AmrRandomAccessFile(File file, String mode, boolean isAmr) throws FileNotFoundException {
		super(file, mode);
		this.isAmr = isAmr;
	}

	protected boolean isAmr = false;

	/**
	 * Reads a frame into the given buffer.
	 */
	public abstract int[] readFrame(byte[] frame, int length) throws IOException, EOFException;
}
