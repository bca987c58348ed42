/*
 * Abstract PCM voice processor set by pitch and tempo; its constructor calls init() before
 * subclass field initializers run.
 */
package com.weldazo.sdk.qplus.api.codec;


public abstract class AudioProcessor {
    public AudioProcessor(){
        init();
    }
    public abstract void init();
    public abstract void setParam(int pitch,float tempo);
    public abstract short[] process(short[] pcm,int offset,byte[] out,int samples,int unused,int mode);
    public abstract void release();
}
