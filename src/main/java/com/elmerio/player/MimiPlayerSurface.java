/*
 * A SurfaceView that owns a MimiMediaPlayer, draws its decoded frames onto the surface and passes
 * player events on to a PlayerActivity. setVideoPath only records the path and resume point; the
 * surface lifecycle drives the player, opening, preparing and seeking on creation and closing it
 * on destruction. Touches show a MediaController whose control object forwards start, pause and
 * seek to the player and toggles the wake lock and screen-on state. Video size reports recompute a
 * centred drawing rect for the current DisplayMode, and reported audio parameters are kept for
 * initAudioTrack.
 */
package com.elmerio.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;

import java.io.IOException;

public class MimiPlayerSurface extends SurfaceView implements MimiMediaPlayerListener
{
	private static final String TAG = "MimiPlayerSurface";
	//回调到PlayerActivity用于刷新界面
	private PlayerActivity playerActivity;
	//当前播放坐标,拖动进度条,暂停等功能回调用。
	private static int PlayPos = 0;
	//上次播放坐标,即继续播放点
	private static int LastPlayPos = 0;
	//媒体核心播放器
	private MimiMediaPlayer mPlayer;
	private MediaController mMediaController;
	private boolean mIsPrepared = false;
	//显示模式
	private DisplayMode mode;
	//视频文件路径
	private String mfilename;
	
	/**
	 * These stay -1 until onReportAudioStatus fills them, and initAudioTrack builds no track while
	 * any of them is not positive.
	 */
	private int sample_rate = -1;
	private int channels = -1;
	private int pcm_bit = -1;
	
	private android.media.AudioTrack audioTrack = null;
	private int minBufferSize = 0;
	/**
	 * Applied to minBufferSize only after the AudioTrack is built, so it can enlarge pcmByte but
	 * never the track's own buffer; with 1 the two sizes match.
	 */
	private final int MINI_AUDIO_POOL_SIZE = 1;
	private byte[] pcmByte = null;
	//视频显示画面plane
	private SurfaceHolder msurfHolder = null;
	//显示模式
	public static enum DisplayMode
	{
		/**
		 * Read only in onVideoSizeChanged, where it picks how the logical video size is fitted to
		 * the screen.
		 */
		FULLSCREEN, EQUALRATIO, EQUALRATIO_HEIGHT,EQUALRATIO_WIDTH,ORIGINAL
	};
	//播放还是暂停
	private boolean bIsPlaying = true;
	//logic_width and height
	private int logicVideoWidth = 0, logicVideoHeight = 0, screenWidth = 480, screenHeight = 360;
	//视频宽高
	private int mVideoWidth = 0,mVideoHeight = 0;
	/**
	 * rectLogic is the centred destination that RenderVideoFrame scales every bitmap into; it
	 * stays null until the first onVideoSizeChanged.
	 */
	private Rect rectLogic, rectVideo;
	//是否全屏
	private boolean fullScreen = false;
	// 是否需要显示缓冲数据
	private boolean needBufferShow = true;
	
	public MimiPlayerSurface(Context context)
	{
		super(context);
		// The cast needs the context to be a PlayerActivity; the attribute constructors leave
		// playerActivity null, so setPlayerActivity must run before onBuffering, onErrorReport or
		// onComplete fire.
		playerActivity = (PlayerActivity) context;
		initVideoView();
	}
	public void setPlayerActivity(PlayerActivity activity)
	{
		playerActivity = activity;
	}
	public MimiPlayerSurface(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initVideoView();
	}

	public MimiPlayerSurface(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	private PowerManager.WakeLock mWakeLock = null;
	private boolean mStayAwake;

	/**
	 * Acquires or releases only when the held state differs, so repeated calls do not stack
	 * acquire counts; the flag is always recorded and pushed to the holder's keep-screen-on.
	 */
	private void stayAwake(boolean awake)
	{
		Log.d(TAG, "stayAwake(awake):" + awake);
		if (mWakeLock != null)
		{
			if (awake && !mWakeLock.isHeld())
			{
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld())
			{
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	private void updateSurfaceScreenOn()
	{
		Log.d(TAG, "updateSurfaceScreenOn");
		if (this.msurfHolder != null)
		{
			this.msurfHolder.setKeepScreenOn(mStayAwake);
		}
	}

	private void initVideoView()
	{
		//创建播放器
		mPlayer = new MimiMediaPlayer();
		// The screen size read below feeds onVideoSizeChanged and onMeasure as the space the video
		// is fitted into.
		msurfHolder = getHolder();
		//加上surface的回调
		msurfHolder.addCallback(mSHCallback);
		//使用普通surface类型
		msurfHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		
		mPlayer.setPacketRoot("/data/data/com.elmerio_player/",
				17,
				2);
		mPlayer.setPlayListener(this);
		//设置临时存储路径
		mPlayer.setTempPath("/sdcard/");
		mPlayer.setDebugInfo(false);
		//下面是一段对分配窗口的计算，因为这里视频分辨率需要根据屏幕的大小决定
		Context c = getContext();
	    DisplayMetrics dm = new DisplayMetrics();   
		WindowManager wm = (WindowManager) c
				.getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(dm);  
		
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		float density = dm.density; 
		Log.d(TAG, "**********screenWidth=" + screenWidth + "screenHeight="
				+ screenHeight);
		//设置显示模式
		mode = DisplayMode.EQUALRATIO_WIDTH;
		attachMediaController();
	}
	//为媒体控制器，attach当前窗口
	private void attachMediaController()
	{
		mMediaController = new MediaController(getContext(), false);
		//有父视图时以父视图作为控制器的锚点
		View view = (this.getParent() instanceof View ? (View) this
				.getParent() : this);
		mMediaController.setMediaPlayer(mMediaPlayerControl);
		mMediaController.setAnchorView(view);
		mMediaController.setEnabled(true);
	}
	//设置视频路径
	public void setVideoPath(String filePath, int nPos) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Nothing is loaded here; openVideo reads these fields only in surfaceCreated, so the path
		// must be set before the surface exists.
		mfilename = filePath;
		LastPlayPos = nPos;		
	}
	
	public int getCurrentPosition()
	{
		// Also caches the position in the static PlayPos, shared by every instance.
		PlayPos = mPlayer.getPlayPostion();
		return mPlayer.getPlayPostion();
	}
	//打开视频
	private void openVideo(SurfaceHolder surfHolder)	
	{
		try
		{
			//设置播放地址，然后调用prepare准备播放
			Log.d(TAG, "openVideo = (PlayPos)" + LastPlayPos);
			mPlayer.setContentURL(mfilename, MimiMediaPlayer.FF_LOCAL_DEF_VIDEO,
					MimiMediaPlayer.FF_SUPER_DEF_VIDEO);
			// The resume seek runs only when prepare reports success; onCreate passes 0, so
			// playback starts at the beginning.
			if (mPlayer.prepare(0))
			{
				mPlayer.seekTo(LastPlayPos);
			}
			// The screen is kept on even if prepare failed.
			stayAwake(true);
			Log.d(TAG, "openVideo player");
		} catch (IllegalStateException e)
		{
			Log.e(TAG, "Couldn't prepare player: " + e.getMessage());
		}
	}

	private void startVideo()
	{

	}
	//退出播放
	private void release()
	{
		Log.d(TAG, "********************releasing player");
		// The wake lock and screen-on flag are dropped before the player is closed and reset.
		stayAwake(false);
		mPlayer.close();
		mPlayer.reset();
		mWakeLock = null;
		Log.d(TAG, "released");
	}
	//surface的生命周期回调
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
	{
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h)
		{
			startVideo();
		}

		public void surfaceCreated(SurfaceHolder holder)	
		{
			openVideo(holder);
		}

		// Hides the controller as well so it does not stay over a surface that can no longer show
		// video.
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			release();
			if (mMediaController.isShowing())
			{
				mMediaController.hide();
			}
		}
	};
	//mMediaPlayerControl 就是mediaplayer 的控制类，可以响应播放，停止，继续，跳至指定位置的等函数
	MediaController.MediaPlayerControl mMediaPlayerControl = new MediaController.MediaPlayerControl()
	{

		@Override
		public void start()
		{
			Log.d(TAG, "start player");
			// bIsPlaying is kept in step here and in pause because isPlaying reports this flag
			// rather than asking the player.
			stayAwake(true);
			mPlayer.play();
			bIsPlaying = true;
		}

		@Override
		public void seekTo(int pos)
		{
			mPlayer.seekTo(pos);
		}

		@Override
		public void pause()
		{
			stayAwake(false);
			mPlayer.pause();
			bIsPlaying = false;
		}

		@Override
		public boolean isPlaying()
		{
			return bIsPlaying;
		}

		@Override
		public int getDuration()
		{
			return mPlayer.getDuration();
		}

		@Override
		public int getCurrentPosition()
		{
			PlayPos = mPlayer.getPlayPostion();
			return mPlayer.getPlayPostion();
		}

		@Override
		public int getBufferPercentage()
		{
			// Always 0, so the controller's progress bar shows no secondary buffered section.
			return 0;
		}

		@Override
		public boolean canPause()
		{
			return true;
		}

		@Override
		public boolean canSeekBackward()
		{
			// Returning false here and in canSeekForward disables the controller's rewind and
			// fast-forward buttons; dragging the bar still calls seekTo.
			return false;
		}

		@Override
		public boolean canSeekForward()
		{
			return false;
		}

		@Override
		public int getAudioSessionId()
		{
			// 0 stands for no session until initAudioTrack has built a track.
			return audioTrack != null ? audioTrack.getAudioSessionId() : 0;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!mMediaController.isShowing())
		{
			// Shows the controller for 5000 ms; returning true consumes every touch so the rest of
			// the gesture also comes here.
			mMediaController.show(5000);
		}
		return true;
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onBuffering(final int percent)
	{
		Log.i(TAG, "OnBuffering" + percent);
		if (needBufferShow)
		{
			// refreshBufferData posts to the activity's handler, so the TextView is updated on
			// that handler's thread, not the calling one.
			playerActivity.refreshBufferData(percent);
		}
	}

	@Override
	public void onBufferingOK()
	{
		playerActivity.refreshBufferData(100);
	}

	@Override
	public void onStop()
	{
		stayAwake(false);
		// The track is stopped but kept; initAudioTrack releases it before building a new one.
		if (null != audioTrack)
			audioTrack.stop();
		Log.v("MimiNativePlayer", "UI received a OnStop singal.\n");
	}

	@Override
	public void onPrepared(boolean bOk)
	{
		mIsPrepared = bOk;
	}

	@Override
	public void onReportVideoStatus(int width, int height, int r_frame_rate)
	{
	}

	@Override
	public void onReportAudioStatus(int sample_rate, int channels, int pcm_bit)
	{
		// Only stores the values; initAudioTrack must be called afterwards to turn them into a
		// track.
		this.sample_rate = sample_rate;
		this.channels = channels;
		this.pcm_bit = pcm_bit;
	}

	@Override
	public void onReportPlayStatus(int duration)
	{

	}

	@Override
	public void onErrorReport(int errCode, int errExta)
	{
		playerActivity.reportError(errCode);
	}

	@Override
	public void onAudioDecodeReady()
	{

	}
	@Override
	public void onVideoSizeChanged(int width, int height)	{
		//该函数回调过来说明视频宽高已经获取 这里根据解析的宽高适应屏幕显示
		Log.v("*****", width + "  " + height);
		// Example, screen 1280x720 and video 640x480 in EQUALRATIO: 1.78 > 1.33 locks the height
		// at 720, width 720*640/480 = 960, giving a rect from x 160 to 1120.
		double videoAspectRatio = ((double) width) / ((double) height);
		double ScreenAspectRatio = ((double) screenWidth)
				/ ((double) screenHeight);
		int tempLogicVideoWidth = screenWidth, tempLogicVideoHeight = screenHeight;

		if (mode.equals(DisplayMode.EQUALRATIO))
		{
			// 由于每个视频的分辨率是不同的， 这里要等比例伸缩，
			// 保证视频的宽高符合原视频的宽高比
			if (tempLogicVideoWidth * height != tempLogicVideoHeight * width)
			{
				if (ScreenAspectRatio > videoAspectRatio)
				{
					// 锁定高，调整宽
					tempLogicVideoHeight = (tempLogicVideoHeight / 16) * 16;
					tempLogicVideoWidth = tempLogicVideoHeight * width / height;
					tempLogicVideoWidth = ((tempLogicVideoWidth % 32 != 0 ? 1
							: 0) + tempLogicVideoWidth / 32) * 32;
				} else
				{
					// 与if情况相反，锁定宽
					tempLogicVideoWidth = ((tempLogicVideoWidth / 32 - (tempLogicVideoWidth % 32 != 0 ? 1
							: 0))) * 32;
					tempLogicVideoHeight = tempLogicVideoWidth * height / width;
				}
			}
		} else if (mode.equals(DisplayMode.FULLSCREEN))
		{
			// 保持原有的设置，显示会拉伸画面
		} 
		else if (mode.equals(DisplayMode.EQUALRATIO_HEIGHT))
		{
			// 保持图像比例正常，高为最大高度
			tempLogicVideoHeight = (tempLogicVideoHeight / 16) * 16;
			tempLogicVideoWidth = tempLogicVideoHeight * width / height;
			tempLogicVideoWidth = ((tempLogicVideoWidth % 32 != 0 ? 1
					: 0) + tempLogicVideoWidth / 32) * 32;
		} 
		else if (mode.equals(DisplayMode.EQUALRATIO_WIDTH))
		{
			// 保持图像比例正常，宽为最大宽度
			tempLogicVideoWidth = ((tempLogicVideoWidth / 32 - (tempLogicVideoWidth % 32 != 0 ? 1
					: 0))) * 32;
			// The height follows the video ratio and is not clamped, so with 1280x720 and 640x480
			// it becomes 960 and nTop below is -120.
			tempLogicVideoHeight = tempLogicVideoWidth * height / width;
		} 
		
		//逻辑尺寸变化时重新计算居中的显示区域并设置surface大小
		if ((tempLogicVideoWidth != logicVideoWidth || tempLogicVideoHeight != logicVideoHeight))
		{
			int nTop = (screenHeight - tempLogicVideoHeight) / 2;
			int nLeft = (screenWidth - tempLogicVideoWidth) / 2;
			int nBottom = nTop + tempLogicVideoHeight;
			int nRight = nLeft + tempLogicVideoWidth;
			rectLogic = new Rect(nLeft, nTop, nRight, nBottom);		
			
			logicVideoWidth = tempLogicVideoWidth;
			logicVideoHeight = tempLogicVideoHeight;
			Log.v("*****", logicVideoWidth + " "
					+ logicVideoHeight);
			// The surface buffer gets the logical size, which onMeasure also uses as the view's
			// size.
			msurfHolder.setFixedSize(logicVideoWidth, logicVideoHeight);
		}
	}
	//Android中用于对PCM格式裸流音频进行播放的一种接口
	//纯裸流一般没有任何文件封装，它不含文件头和其他信息,只有媒体数据, 可以用于媒体实时流和视音频码流分析等等.
	//参数:sample_rate 采样率/channels 通道数/pcm_bit 编码位数/audioTrack 多媒体流输入对象
	public boolean initAudioTrack()
	{
		// Returns false until onReportAudioStatus has supplied all three values.
		if (sample_rate > 0 && channels > 0 && pcm_bit > 0)
		{
			// 释放资源
			if (null != audioTrack)
			{
				audioTrack.release();
			}
			// 通道
			int audioconfiguration = 0;
			// Two or more channels map to stereo, anything else to mono.
			if (channels >= 2)
			{
				audioconfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			} else
			{
				audioconfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			}
			// 编码位数
			int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			if (pcm_bit == 8)
			{
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			} 
			else if (pcm_bit == 16)
			{
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			}
			// 初始化
			this.minBufferSize = AudioTrack.getMinBufferSize(sample_rate,
					audioconfiguration, audioFormat);
			// For 32-bit input audioFormat is still the 16-bit default, so the minimum size is
			// doubled to match the wider samples.
			if (pcm_bit == 32)
			{
				minBufferSize = minBufferSize * 2;
			}
			System.out.println("[onReportAudioStatus] sample_rate-->"
					+ sample_rate + " channels-->" + channels + " pcm_bit-->"
					+ pcm_bit + "pcmBufSize-->" + minBufferSize);
			audioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC, sample_rate, audioconfiguration,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
					AudioTrack.MODE_STREAM);
			minBufferSize *= MINI_AUDIO_POOL_SIZE;
			this.pcmByte = new byte[this.minBufferSize];
			// The track starts at once; pcmByte is the buffer sized for writing PCM into it.
			audioTrack.play();
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width, height;
		//Default size logic
		if (logicVideoHeight > 0 && logicVideoWidth > 0)
		{
			height = logicVideoHeight;
			width = logicVideoWidth;
		} else if (screenHeight > 0 && screenWidth > 0)
		{
			height = screenHeight;
			width = screenWidth;
		} else
		{
			width = getDefaultSize(mVideoWidth, widthMeasureSpec);
			height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		}
		{
			if (fullScreen && screenHeight > 0 && screenWidth > 0)
			{
				setMeasuredDimension(screenWidth, screenHeight);
			} else
			{
				setMeasuredDimension(width, height);
			}
		}
	}

	@Override
	public void RenderVideoFrame(Object bitmap, Object rect)
	{
		if (bitmap != null)
		{
			// lockCanvas returns null when the surface is not valid, so frames arriving before
			// creation or after destruction are dropped.
			Canvas canv = msurfHolder.lockCanvas();
			if (canv != null)
			{
				if (bitmap != null) 
				{
					canv.drawBitmap((Bitmap) bitmap, null, rectLogic, null);
				}
				msurfHolder.unlockCanvasAndPost(canv);  
			}
		}
	}

	@Override
	public void RenderBufferData(int percent)
	{
		// Clears the whole surface to white and draws the label at (100, 100) with a default
		// Paint.
		Canvas canv = msurfHolder.lockCanvas();

		String text = "\u221a\u00c5\u00ac\u222b\u221a\u00a8\u221a\u00c7\u221a\u00fa\u201a\u00e2\u00a7\u201a\u00c4\u221e\u201a\u00e0\u00e8\u201a\u00e2\u2020..." + percent + "%";
		float x = 100;
		float y = 100;

		if (canv != null)
		{
			canv.drawColor(Color.WHITE);
			canv.drawText(text, x, y, new Paint());
			msurfHolder.unlockCanvasAndPost(canv);
		}
	}

	@Override
	public void onComplete() {
		// The wake lock is dropped before the activity is told playback ended.
		stayAwake(false);
		Log.i(TAG, "MimiPlayerSurface::player on complete*********need to handle the Activity");
		playerActivity.reportPlayEndof();
	}
	@Override
	public void onVideoDecodeReady() {
		playerActivity.reportPlayEndof();
	}
}
