/*
 * An activity that takes the video path from its launching intent, hands it to the
 * MimiPlayerSurface in its layout and receives that view's callbacks. Buffer percentages reach a
 * TextView through messages on a static Handler, and an error code of 0 shows a dialog that
 * finishes the activity. A static instance reference lets the static screen-size helpers reach the
 * window manager, so they need onCreate to have run first.
 */
package com.elmerio.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsanor.lib.ui.R;

import java.io.IOException;

/**
 * @Description: 播放器主界面
 */
public class PlayerActivity extends Activity {
	// 日志标签
	private static final String TAG = "FFMpegPlayerActivity";
	/**
	 * Intent extra key; without it onCreate finishes the activity at once.
	 */
	public static final String FILE_PATH = "file_path";
	private static PlayerActivity instance = null;
	//播放器多媒体渲染模块
	private MimiPlayerSurface mMovieView;
	//视频路径
	private String filePath;
	//缓冲指示器
	private TextView textView;
	//异步用于设置缓冲百分比显示
	private static Handler handler;
	//刷新缓冲百分比的消息类型
	private static final int WHAT_REFRESH_PERCENT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		Log.d(TAG, "ffmpeg player activity on creat");
		
		//准备好播放器的main handler，用于刷新界面信息
		instance = PlayerActivity.this;
		initHandler();
		
		filePath = getIntent().getStringExtra(FILE_PATH);
		if (filePath == null) {
			Log.d(TAG, "Not specified video file");
			finish();
		} else {
			mMovieView = (MimiPlayerSurface) findViewById(R.id.activity_player_player);
			textView = (TextView) findViewById(R.id.activity_player_textview);
			mMovieView.setPlayerActivity(this);
			try {
				// Only records the path with position 0; the surface opens it when it is created.
				mMovieView.setVideoPath(filePath, 0);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Can't set video: " + e.getMessage());
			} catch (IllegalStateException e) {
				Log.e(TAG, "Can't set video: " + e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, "Can't set video: " + e.getMessage());
			}
		}
	}

	//准备handler用于在UI中刷新缓冲百分比
	private void initHandler() {
		// The no-argument Handler binds to the looper of the creating thread, which is the UI
		// thread in onCreate.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == WHAT_REFRESH_PERCENT) {
					String text = (String) msg.obj;
					// The percent travels as a string in msg.obj and is parsed back here.
					int percent = Integer.parseInt(text);
					textView.setText("缓冲" + percent + "%");
				}
				super.handleMessage(msg);
			}
		};
	}
	//获取屏幕宽度
	@SuppressWarnings("deprecation")
	public static int get_screen_width()
	{
	    // Depends on instance being set by onCreate, as does get_screen_height.
	    WindowManager wm = instance.getWindowManager();
	    Display display = wm.getDefaultDisplay();
	    return display.getWidth();
	}
	//获取当前播放点
	public int get_current_play_pos()
	{
		return mMovieView.getCurrentPosition();
	}
	//获取屏幕高度
	public static int get_screen_height()
	{
	    WindowManager wm = instance.getWindowManager();
	    Display display = wm.getDefaultDisplay();
	    return display.getHeight();
	}	
	//刷新缓冲百分比, 发送message,通过handler实现该回调
	public void refreshBufferData(int percent) {
		Message message = new Message();
		message.what = WHAT_REFRESH_PERCENT;
		message.obj = percent + "";
		handler.sendMessage(message);
	}
	//报错 与 错误处理
	public void reportError(int errCode)
	{
		// Only code 0 produces a dialog; other codes are ignored.
		if (errCode == 0)		{
			new AlertDialog.Builder(this).setMessage("您的设备系统版本较低，无法播放本视频").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							PlayerActivity.this.finish();
						}
					}).show();
		}
	}
	//播放结束回调
	public void reportPlayEndof()
	{
		Log.i(TAG, "PlayerActivity::player on complete*********need to handle the Activity");
	}
}
