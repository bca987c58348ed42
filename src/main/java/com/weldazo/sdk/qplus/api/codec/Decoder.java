/*
 * Abstract frame decoder that opens a frame reader and decodes frame batches into PCM; its
 * constructor calls init() before subclass fields initialize.
 */
package com.weldazo.sdk.qplus.api.codec;

import java.io.File;
import java.io.FileNotFoundException;


public abstract class Decoder {
    public Decoder(){
        init();
    }
    public abstract int decode(byte[] frames, short[] pcm, int frameCount);
    public abstract void init();
    public abstract AmrRandomAccessFile openFile(File file, String mode, boolean delete) throws FileNotFoundException;
}
