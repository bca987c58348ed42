/*
 * Drives PlayerActivity under Robolectric on files written into a temporary folder. start builds
 * the activity with the path in its extra and fires the surface's created callbacks by hand. The
 * tests then poll with AppTestSupport.await, or drain the main looper with idle. The clip test
 * works through the one control object held by the surface: it waits for the duration, then
 * starts, pauses, seeks and starts again until the completion log appears, reading the play
 * position after each step. The other test reads the dialog shown for a path that doesn't exist.
 */
package com.elmerio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import com.gartezo.xiyike.AppTestSupport;
import com.melsanor.lib.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/** The player over the native stand-in (stubs/player): a y4m clip played, paused, moved and ended; a missing file. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void playsAClipWhoseDescriptionSizesTheScreen() throws Exception {
		// 10 blank 16x8 pictures at 10 per second: 1 s
		File clip = tmp.newFile("clip.y4m");
		// The clip is a YUV4MPEG2 stream: one header line, then for each picture a FRAME line
		// followed by its raw bytes.
		try (OutputStream out = new FileOutputStream(clip)) {
			out.write("YUV4MPEG2 W16 H8 F10:1 Ip A1:1 C420jpeg\n".getBytes(StandardCharsets.US_ASCII));
			for (int i = 0; i < 10; i++) {
				out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
				// At 4:2:0 a picture is a full 16x8 luma plane plus two 8x4 chroma planes, 128 + 2
				// * 32 = 192 bytes, which is 16 * 8 * 3 / 2; all zeros.
				out.write(new byte[16 * 8 * 3 / 2]);
			}
		}
		PlayerActivity player = start(clip.getPath());
		MimiPlayerSurface surface = (MimiPlayerSurface) player.findViewById(R.id.activity_player_player);
		TextView text = (TextView) player.findViewById(R.id.activity_player_textview);
		MediaController.MediaPlayerControl control = surface.mMediaPlayerControl;
		// 10 frames at F10:1 last 10 / 10 s = 1000 ms, so the duration reads 1000 once the file is
		// open.
		AppTestSupport.await(() -> control.getDuration() == 1000);
		assertTrue(MimiMediaPlayer.getIsSupportMimiPlayer());
		assertEquals("缓冲100%", text.getText().toString());
		// the picture takes the screen's width at the clip's 2:1
		surface.measure(0, 0);
		assertEquals(surface.getMeasuredWidth(), 2 * surface.getMeasuredHeight());
		assertEquals(0, player.get_current_play_pos());

		control.start();
		// At least 200 ms must have played, so the pause below lands mid-clip.
		AppTestSupport.await(() -> player.get_current_play_pos() >= 200);
		control.pause();
		idle();
		int paused = player.get_current_play_pos();
		// This wait is real time, not looper time, so any playback still running would have moved
		// the position by the next read.
		Thread.sleep(400);
		idle();
		assertEquals(paused, player.get_current_play_pos());

		control.seekTo(800);
		idle();
		// With 100 ms frames, 800 ms is the start of the ninth frame, and the position reads
		// exactly the target.
		assertEquals(800, player.get_current_play_pos());
		assertEquals("缓冲100%", text.getText().toString());
		control.start();
		AppTestSupport.await(() -> ShadowLog.getLogsForTag("FFMpegPlayerActivity").stream()
				.anyMatch(log -> log.msg.contains("on complete")));
		// The tenth and last frame starts at 9 * 100 = 900 ms, which is where the position rests
		// on completion.
		assertEquals(900, player.get_current_play_pos());
		// the end closed the player: starting it again plays nothing
		control.start();
		Thread.sleep(300);
		idle();
		assertEquals(900, player.get_current_play_pos());
	}

	@Test
	public void aMissingFileIsReportedAndClosesThePlayer() {
		PlayerActivity player = start(new File(tmp.getRoot(), "none.y4m").getPath());
		// The report comes as a dialog posted after setup, so the test waits until one exists.
		AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您的设备系统版本较低，无法播放本视频",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button's click posted, so the activity has begun finishing when it is
		// checked.
		idle();
		assertTrue(player.isFinishing());
	}

	/** Starts the player on a file; the surface is then created, as the platform does once the window shows. */
	private static PlayerActivity start(String path) {
		// setup() takes the activity through create, start and resume before any surface exists.
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
				new Intent().putExtra(PlayerActivity.FILE_PATH, path)).setup().get();
		View surface = player.findViewById(R.id.activity_player_player);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
		// The callbacks are copied first, so one that adds or removes callbacks inside
		// surfaceCreated can't disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return player;
	}

	/**
	 * Runs only the tasks already due on the main looper, without moving its clock as
	 * AppTestSupport.await does.
	 */
	private static void idle() {
		ShadowLooper looper = Shadow.extract(Looper.getMainLooper());
		looper.idle();
	}
}
