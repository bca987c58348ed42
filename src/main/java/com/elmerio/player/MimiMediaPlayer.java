/*
 * Wraps a native playback library in a Java API. The static initializer loads the shared
 * libraries, the native methods drive playback, and status and frames come back as Message objects
 * on one static Handler. mimi_Player_Message_Func and RenderVideoFrame queue those messages.
 * handleMessage runs on the thread that called setPlayListener, caches duration, position and
 * size, and forwards events to the listener. Because the handler is static, the instance that most
 * recently set a listener receives every message, and setPlayListener must run before anything is
 * posted.
 */
package com.elmerio.player;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

public class MimiMediaPlayer implements Handler.Callback
{
    public final static int FF_UNKOWN_DEF_VIDEO = 0;
    public final static int FF_SMOOTH_DEF_VIDEO = 1;
    public final static int FF_HIGH_DEF_VIDEO = 2;
    public final static int FF_SUPER_DEF_VIDEO = 3;
    public final static int FF_LIVE_DEF_VIDEO = 4;
    public final static int FF_LOCAL_DEF_VIDEO = 5;

    private final static int FF_UI_MESSAGE_DRAW_ONE_VIDEO = 27;
    private final static int FF_PLAYER_UI_MESSAGE_NOT_SUPPORTED_FORMAT = 0x0001;   //格式不支持
    private final static int FF_PLAYER_UI_MESSAGE_OPEN_MEDIA_SUCCESS = 0x0002;	   //打开媒体文件成功
    private final static int FF_PLAYER_UI_MESSAGE_OPEN_MEDIA_FAILED = 0x0003;      //打开媒体文件失败
    private final static int FF_PLAYER_UI_MESSAGE_SEEK_MEDIA_SUCCESS = 0x0004;	  //传送位置成功
    private final static int FF_PLAYER_UI_MESSAGE_SEEK_MEDIA_FAILED = 0x0005;      //传送位置失败
    private final static int FF_PLAYER_UI_MESSAGE_BUFFERING_PERCENT = 0x0006;	   //缓冲百分比
    private final static int FF_PLAYER_UI_MESSAGE_CONNECT_NETWORK_FAILED = 0x000E;
    private final static int FF_PLAYER_UI_MESSAGE_NETWORK_MEDIA_PARSER_FAILED = 0x0010;
    private final static int FF_PLAYER_UI_MESSAGE_NETWORK_CLOSED = 0x0011;
    private final static int FF_PLAYER_UI_MESSAGE_GET_MEDIA_INFO_SUCCESS = 0x0007;   //获取媒体信息
    private final static int FF_PLAYER_UI_MESSAGE_READY_TO_PLAY = 0x0008;          //准备播放
    private final static int FF_PLAYER_UI_MESSAGE_PLAY_ENDOF = 0x0009;             //播放完毕
    private final static int FF_PLAYER_UI_MESSAGE_MEDIA_TOTAL_DURATION = 0x000A;   //获取媒体总时长
    private final static int FF_PLAYER_UI_MESSAGE_MEDIA_CURRENT_POS = 0x000B;      //当前播放时刻
    private final static int FF_PLAYER_UI_MESSAGE_PAUSE_PLAYING_FOR_BUFFERING = 0x0013;//暂停播放，等待缓冲区数据就绪,提供外部显示
    private final static int FF_PLAYER_UI_MESSAGE_START_PLAYING_FOR_BUFFERING = 0x0014;//开始播放，已经缓冲区数据就绪,提供外部显示
    private final static int FF_PLAYER_UI_MESSAGE_NEED_CHANGE_VIDEO_DEFINITION = 0x0018;//清晰度变换的时候，提供外部调用变DEFINITION
    private final static int FF_PLAYER_UI_MESSAGE_WIDTH_AND_HEIGHT = 0x001a;        //提供视频的宽和高

    private static Handler myHandler;
    private static final String TAG = "MimiMediaPlayer";
    /**
     * Caches filled from handler messages and by seekTo; the getters read them without calling
     * native code.
     */
    private int m_pos;
    private int m_dur;
    private int m_width;
    private int m_height;
    private MimiMediaPlayerListener m_listener;
    /**
     * Becomes true only when every library load in the static block succeeds; check it before
     * calling any native method.
     */
    private static boolean isSupportMimiPlayer = false;
    static
    {
        String TAG = "player test";
        try
        {
            CPUInfo cpuInfo = new CPUInfo();
            Log.i(TAG, "load ffmpeg");
            System.loadLibrary("ffmpeg");
            // Build.VERSION.SDK is a string; if parsing it fails, the Exception catch marks the
            // player unsupported.
            int sdkversion = Integer.valueOf(Build.VERSION.SDK);
            Log.i(TAG, "this target sdk is" + sdkversion);
            // jnigraphics is loaded only on API level 7, and always before player_jni.
            if (sdkversion == Build.VERSION_CODES.ECLAIR_MR1)
            {
                Log.i(TAG, "this target sdk is 7 need load libjnigraphics");
                System.loadLibrary("jnigraphics");
            }

            Log.i(TAG, "load Mimiplayer_jni");
            System.loadLibrary("player_jni");
            isSupportMimiPlayer = true;
        }
        catch (UnsatisfiedLinkError e)
        {
            e.printStackTrace();
            isSupportMimiPlayer = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            isSupportMimiPlayer = false;
        }
    }
    public MimiMediaPlayer()
    {
    }

    public static boolean getIsSupportMimiPlayer()
    {
        return isSupportMimiPlayer;
    }

    public void setPlayListener(MimiMediaPlayerListener listener)
    {
        m_listener = listener;
        // The new Handler is bound to the calling thread's looper and replaces any earlier one;
        // messages already queued on the old handler still reach the old instance.
        myHandler = new Handler(this);
    }

    public int getVideoWidth()
    {
        return m_width;
    }

    public int getVideoHeight()
    {
        return m_height;
    }

    public int getDuration()
    {
        return m_dur;
    }

    public int getPlayPostion()
    {
        return m_pos;
    }

    native public void setTempPath(String szPath);

    native public void setDebugInfo(boolean bModel);

    native public void setContentURL(String szPath, int nSourceType, int nDefinitionType);

    native public void setPacketRoot(String szPacketRootPath, int MinPacketSize, int MaxPacketSize);

    native public boolean setDisplay(Surface display);

    native public boolean setVideoSize(int width, int height);

    native public boolean prepare(int timeout);

    native public boolean prepareAsync(int timeout);

    native public boolean play();

    native public boolean pause();

    native public boolean seek(int sec);

    native public boolean close();

    native public void reset();

    native public void get_description();

    /**
     * Packs a status code and two int arguments into a Message for handleMessage to read later on
     * the handler thread. It throws NullPointerException if setPlayListener has not yet created
     * the handler.
     */
    public static void mimi_Player_Message_Func(int what, int arg1, int arg2)
    {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        myHandler.sendMessage(msg);
    }

    /**
     * RGB_565 uses 2 bytes per pixel, so a 640x360 buffer takes 460800 bytes.
     */
    public static Object Bitmapbuffer_Create(int width, int height)
    {
        return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    }

    /**
     * Returns true whatever close reports; clearing the queue afterwards drops frames and status
     * messages already posted, so no callbacks arrive for the closed media.
     */
    public boolean stop()
    {
        boolean bRet = true;
        //stop player
        close();
        //clear message
        clearMsg();
        return bRet;
    }

    public boolean seekTo(int sec)
    {
        boolean bRet = false;
        m_pos = sec;

        if (null != m_listener)
        {
            // Reports 0 percent so the listener can show buffering while the seek runs.
            m_listener.onBuffering(0);
        }

        // Pending position reports are removed both before and after the native seek, so none
        // queued around it overwrites m_pos with a pre-seek position.
        if (null != myHandler)
        {
            myHandler.removeMessages(FF_PLAYER_UI_MESSAGE_MEDIA_CURRENT_POS);
        }

        bRet = seek(sec);

        if (null != myHandler)
        {
            myHandler.removeMessages(FF_PLAYER_UI_MESSAGE_MEDIA_CURRENT_POS);
        }

        m_pos = sec;

        return bRet;
    }

    /**
     * Passing null removes every message and callback on the shared handler, not just this
     * player's.
     */
    public static void clearMsg()
    {
        if (null != myHandler)
        {
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    public static void RenderVideoFrame(Object bmp, Object desRect, Object srcRect, Object objSub)
    {
        Message msg = new Message();
        // Index 0 holds the bitmap and index 2 the source rectangle whose size handleMessage
        // compares; indexes 1 and 3 are carried along but not read there.
        Object[] frame = {bmp, desRect, srcRect, objSub};
        msg.what = FF_UI_MESSAGE_DRAW_ONE_VIDEO;
        msg.obj = frame;
        myHandler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        int what = msg.what;
        int arg1 = msg.arg1;
        int arg2 = msg.arg2;
        switch (what)
        {
            // Success is not reported here; onPrepared(true) comes with the width-and-height
            // message.
            case FF_PLAYER_UI_MESSAGE_OPEN_MEDIA_SUCCESS:
                break;
            case FF_PLAYER_UI_MESSAGE_OPEN_MEDIA_FAILED:
                // Only the width-and-height and frame cases check for a null listener, so a
                // listener must be set before any other message arrives.
                m_listener.onPrepared(false);
                m_listener.onErrorReport(0, 0);
                break;
            // Seek results and buffering progress all pass arg1 unchanged to onBuffering.
            case FF_PLAYER_UI_MESSAGE_SEEK_MEDIA_SUCCESS:
            case FF_PLAYER_UI_MESSAGE_SEEK_MEDIA_FAILED:
            case FF_PLAYER_UI_MESSAGE_BUFFERING_PERCENT:
                m_listener.onBuffering(arg1);
                break;
            case FF_PLAYER_UI_MESSAGE_PAUSE_PLAYING_FOR_BUFFERING:
                m_listener.onBuffering(0);
                break;
            case FF_PLAYER_UI_MESSAGE_GET_MEDIA_INFO_SUCCESS:
                this.get_description();
                break;
            case FF_PLAYER_UI_MESSAGE_READY_TO_PLAY:
                m_listener.onBufferingOK();
                break;
            case FF_PLAYER_UI_MESSAGE_PLAY_ENDOF:
            {
                Log.i(MimiMediaPlayer.TAG, "start*****************player***********endof");
                // The native player is closed and reset before onComplete, so a listener that
                // starts new playback there finds it already reset.
                close();
                reset();
                m_listener.onComplete();
                Log.i(MimiMediaPlayer.TAG, "endof*****************player***********endof");
            }
            break;
            case FF_PLAYER_UI_MESSAGE_MEDIA_TOTAL_DURATION:
                m_dur = arg1;
                m_listener.onReportPlayStatus(m_dur);
                break;
            case FF_PLAYER_UI_MESSAGE_MEDIA_CURRENT_POS:
                // Updates the cache silently; the listener is not told about position changes.
                m_pos = arg1;
                break;
            case FF_PLAYER_UI_MESSAGE_WIDTH_AND_HEIGHT:
                if (null != m_listener)
                {
                    m_width = arg1;
                    m_height = arg2;
                    // The pixel format is always reported as 0; this case is the only one that
                    // calls onPrepared(true).
                    m_listener.onReportVideoStatus(m_width, m_height, 0);
                    m_listener.onVideoSizeChanged(m_width, m_height);
                    m_listener.onPrepared(true);
                }
                break;
            case FF_UI_MESSAGE_DRAW_ONE_VIDEO:
                if (null != m_listener)
                {
                    Object[] frame = (Object[]) msg.obj;
                    int width, height;
                    Rect srcrect = (Rect) frame[2];
                    width = srcrect.width();
                    height = srcrect.height();

                    // onVideoSizeChanged fires only when the source rectangle differs from the
                    // cached size: after 640x360, a 1280x720 frame triggers it once, and later
                    // 1280x720 frames do not.
                    if (width != m_width || height != m_height)
                    {
                        Log.v("***", "width:" + width + " height:" + height);
                        m_width = width;
                        m_height = height;

                        m_listener.onVideoSizeChanged(m_width, m_height);
                    }
                    // The subtitle argument is always null.
                    m_listener.RenderVideoFrame(frame[0], null);
                }
                break;
            case MimiMediaPlayer.FF_PLAYER_UI_MESSAGE_NOT_SUPPORTED_FORMAT:
                m_listener.onErrorReport(0, 0);
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well; codes without a
        // case, such as network failures, get no action.
        return false;
    }

    /**
     * Returns 0 without reading the buffer.
     */
    public int VideoDecodingHandler(byte[] buffer)
    {
        return 0;
    }

    public int AudioDecodingHandler(byte[] buffer)
    {
        return 0;
    }
}
