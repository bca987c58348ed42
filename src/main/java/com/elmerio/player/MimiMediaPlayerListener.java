/*
 * Callbacks for reporting preparation, buffering, completion, errors, sizes and rendered frames;
 * MimiMediaPlayer calls several of them from handleMessage on its handler's thread.
 */
package com.elmerio.player;

public interface MimiMediaPlayerListener
{
    abstract void onPrepared(boolean bSuccess);

    abstract void onStart();

    abstract void onStop();

    abstract void onComplete();

    abstract void onBuffering(int percent);

    abstract void onBufferingOK();

    abstract void RenderBufferData(int size);

    /**
     * bmp receives the frame Bitmap, and MimiMediaPlayer passes null for subtitle.
     */
    abstract void RenderVideoFrame(Object bmp, Object subtitle);

    abstract void onErrorReport(int Category, int Code);

    abstract void onReportPlayStatus(int dur);

    abstract void onReportAudioStatus(int iChannelLayout, int iSampleFormat, int iSampleRate);

    abstract void onReportVideoStatus(int iWidth, int iHeight, int iPixelFormat);

    abstract void onVideoDecodeReady();

    abstract void onAudioDecodeReady();

    abstract void onVideoSizeChanged(int Width, int Height);
}
