/*
 * Exercises the chat SDK's voice messages, voice download and playback, friends, notices and paged
 * history through QPlusAPI, reusing QPlusAPITest's ChatServer. Robolectric's microphone is
 * replaced by microphone, which serves a fixed number of tone samples and then blocks until
 * recording stops. That makes a message's length depend on the sample count rather than on timing.
 * The Track shadow gives the AudioTrack a playback rate so the player can compute its position.
 */
package com.weldazo.sdk.qplus.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.preference.PreferenceManager;

import com.gartezo.xiyike.AppTestSupport;
import com.weldazo.sdk.qplus.api.codec.AudioPlayer;
import com.weldazo.sdk.qplus.api.login.LoginManager;
import com.weldazo.sdk.qplus.api.session.ChatSession;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.storage.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import chat.ChatClient;
import chat.ChatServer;

/** Voice messages, playback, friends, notices and history through QPlusAPI, against the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QPlusServicesTest.Track.class)
public class QPlusServicesTest {

	/** Robolectric's AudioTrack with a playback rate, the player's 8 kHz (it reads its position as head / rate). */
	@Implements(AudioTrack.class)
	public static class Track extends ShadowAudioTrack {
		/**
		 * 8000 matches the 8 kHz at which voice is recorded and decoded.
		 */
		@Implementation
		protected int native_get_playback_rate() {
			return 8000;
		}
	}

	private final QPlusAPI api = QPlusAPI.getInstance();
	private final Callbacks calls = new Callbacks(false);
	private final List<ChatClient> clients = new ArrayList<>();
	private ChatServer chat;

	@Before
	public void init() throws IOException {
		// Reuses the server that QPlusAPITest.chat() started once, since its login port is fixed.
		chat = QPlusAPITest.chat();
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("acra.enable", false).commit();
		api.init(QPlusAPITest.APP_KEY, app);
		calls.addTo(api);
	}

	@After
	public void logoutAndClose() throws IOException {
		// Stopping the recorder first keeps a recording left running by a test from outliving it.
		ChatSession.stopRecorder();
		api.logout();
		AppTestSupport.await(() -> LoginManager.loginState == 1);
		calls.removeFrom(api);
		for (ChatClient c : clients) {
			c.close();
		}
	}

	private void login(String userId) {
		api.login(userId);
		calls.take("onLoginSuccess false");
	}

	private ChatClient user(String userId) throws IOException {
		ChatClient c = new ChatClient(QPlusAPITest.APP_KEY, userId);
		clients.add(c);
		return c;
	}

	/** The microphone (Robolectric's AudioRecord) hears a tone of so many samples, then nothing until the recording stops. */
	private static void microphone(int samples) {
		// at counts the samples served so far across every read from this source.
		AtomicInteger at = new AtomicInteger();
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
				// Once all samples have been served, a read polls every 5 ms until recording
				// stops. This makes the recorded length exactly samples / 8000 seconds, whatever
				// the time between start and stop.
				while (at.get() == samples && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					LockSupport.parkNanos(5_000_000);
				}
				// n never exceeds the samples left, so after the stop a read returns 0.
				int n = Math.min(size, samples - at.get());
				for (int i = 0; i < n; i++) {
					// (index / 8 % 16 − 8) runs from −8 to 7, so after the shift by 10 the values
					// run from −8192 to 7168. The level changes every 8 samples and repeats every
					// 128 samples.
					pcm[offset + i] = (short) ((at.getAndIncrement() / 8 % 16 - 8) << 10);
				}
				return n;
			}
		});
	}

	/** Records a voice message of so many samples (8 kHz) to the user. */
	private void say(String userId, int samples) {
		microphone(samples);
		// say takes none of the callbacks; each test takes the ones it checks.
		assertTrue(api.startVoiceToUser(userId, WhineMode.DEFAULT));
		api.stopVoiceToUser(userId);
	}

	@Test
	public void voiceMessageIsRecordedUploadedAndSent() throws Exception {
		ChatClient bob = user("bob6");
		login("alice6");
		// 5 × 8000 samples at 8 kHz is 5 s, hence "5000 ms" below.
		microphone(5 * 8000);
		assertTrue(api.startVoiceToUser("bob6", WhineMode.DEFAULT));
		calls.take("onStartVoice VOICE alice6→bob6");
		calls.take("onRecording VOICE alice6→bob6");
		// A second start during a recording is refused and reported as RECORDER_BUSY.
		assertFalse("one recording at a time", api.startVoiceToUser("bob6", WhineMode.BABY));
		calls.take("onRecordError RECORDER_BUSY");
		assertTrue(api.stopVoiceToUser("bob6"));
		calls.take("onStopVoice VOICE alice6→bob6 5000 ms");
		// over 4 KB of frames: a first piece by UploadFile, GetFileInfo, then the rest
		QPlusVoiceMessage sent = (QPlusVoiceMessage) calls.take("onSendMessage true VOICE alice6→bob6 5000 ms voice-");
		ChatClient.Message got = bob.nextMessage();
		assertEquals("alice6 6", got.user + " " + got.type);
		// The first two content bytes hold the duration in little-endian order, in 20 ms units:
		// 5000 / 20 = 250. The remaining bytes are the resource id in UTF-8.
		assertEquals(250, got.content[0] & 0xFF | (got.content[1] & 0xFF) << 8); // 20 ms units
		assertEquals(sent.getResID(), new String(got.content, 2, got.content.length - 2, StandardCharsets.UTF_8));
	}

	@Test
	public void aRecordingUnderASecondIsRefused() throws Exception {
		user("bob7");
		login("alice7");
		// 4000 samples is 500 ms, under the one-second minimum: the file is removed and nothing is
		// sent.
		say("bob7", 4000);
		calls.take("onRecordError VOICE_TOO_SHORT");
		QPlusVoiceMessage voice = (QPlusVoiceMessage) calls.take("onStopVoice VOICE null→null 500 ms null");
		assertFalse(voice.getResFile().exists());
		assertFalse(calls.lines().toString(), calls.lines().toString().contains("onSendMessage"));
	}

	@Test
	public void anUploadThatCannotGoOnIsAFailureNotASendWithoutAnId() throws Exception {
		user("bob8");
		login("alice8");
		// With GetFileInfo failing, the upload cannot continue, and the send is reported as a
		// failure with a null resource id.
		chat.fileInfoFails = true;
		try {
			say("bob8", 5 * 8000);
			calls.take("onSendMessage false VOICE alice8→bob8 5000 ms null");
		} finally {
			chat.fileInfoFails = false;
		}
	}

	@Test
	public void aRecordingWithoutStorageEndsWithAnError() throws Exception {
		login("alice14");
		File dir = StorageUtil.getVoiceDir();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		// The voice folder is replaced by a plain file of the same name, so the folder cannot be
		// made. The finally block turns it back into a folder.
		assertTrue(dir.delete() && dir.createNewFile()); // no folder can be made for the voice files
		try {
			say("bob14", 5 * 8000);
			calls.take("onRecordError UNKNOWN_ERROR");
			calls.take("onStopVoice VOICE");
		} finally {
			dir.delete();
			dir.mkdirs();
		}
	}

	@Test
	public void voiceIsDownloadedWithProgressAndPlayed() throws Exception {
		ChatClient bob = user("bob9");
		chat.group("team9", "alice9", "bob9");
		login("alice9");
		microphone(5 * 8000);
		assertTrue(api.startVoiceToGroup("team9", WhineMode.DOLPHINE));
		api.stopVoiceToGroup("team9");
		QPlusVoiceMessage mine = (QPlusVoiceMessage) calls.take("onSendMessage true VOICE alice9→team9");
		ChatClient.Message heard = bob.nextMessage();
		assertEquals("team9 6", heard.group + " " + heard.type);
		// Type 6 is the voice wire type; sending the same content back gives alice a VOICE_FILE
		// message with the same resource id.
		bob.send("alice9", 6, heard.content); // bob passes it on to alice
		QPlusMessage got = calls.take("onReceiveMessage VOICE_FILE bob9→alice9 5000 ms " + mine.getResID());

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "got.amr");
		// The proxy also serves as the progress listener, so the onProgressUpdate lines land among
		// the other callbacks.
		api.downloadRes(got, file.getPath(), calls.progress());
		calls.take("onGetRes VOICE_FILE bob9→alice9 5000 ms " + mine.getResID() + " true");
		byte[] frames = Files.readAllBytes(file.toPath());
		assertArrayEquals(Files.readAllBytes(mine.getResFile().toPath()), frames);
		float last = 0;
		// The last word of each progress line is the fraction done. The fractions must never fall,
		// must stay at or below 1, and must end at exactly 1.
		for (String line : calls.lines()) {
			if (line.startsWith("onProgressUpdate")) {
				float p = Float.parseFloat(line.substring(line.lastIndexOf(' ') + 1));
				assertTrue(line, p >= last && p <= 1);
				last = p;
			}
		}
		assertEquals(1f, last, 0);

		api.startPlayVoice(file);
		calls.take("onPlayStart");
		calls.take("onPlaying");
		calls.take("onPlayStop");
		// The player's decode task is reached by reflection to check that its AudioTrack was
		// released after playback stopped.
		Object task = ReflectionHelpers.getField(ReflectionHelpers.getField(AudioPlayer.getInstance(), "decodeHandler"), "task");
		assertEquals("the track is released", AudioTrack.STATE_UNINITIALIZED, ((AudioTrack) ReflectionHelpers.getField(task, "track")).getState());

		// a file still being received (no end mark) plays what it has, then waits until stopped
		File growing = new File(file.getParent(), "growing.amr");
		// Cutting the last 5 bytes leaves the file without its end mark, so playback only ends
		// when stopPlayVoice is called.
		Files.write(growing.toPath(), Arrays.copyOf(frames, frames.length - 5));
		api.startPlayVoice(growing);
		calls.take("onPlayStart");
		calls.take("onPlaying");
		api.stopPlayVoice();
		calls.take("onPlayStop");
	}

	@Test
	public void friendsAreAddedListedAndDeleted() throws Exception {
		user("bob10");
		user("carol10");
		login("alice10");
		api.reqAddFriend("bob10");
		calls.take("onAddFriend bob10 true");
		api.reqAddFriend("carol10");
		calls.take("onAddFriend carol10 true");
		api.reqAddFriend("nobody10");
		// A user the server does not know cannot be added, and deleting bob10 a second time fails.
		calls.take("onAddFriend nobody10 false");
		api.reqGetFriendList();
		calls.take("onGetFriendList [bob10, carol10]");
		api.reqDeleteFriend("bob10");
		calls.take("onDeleteFriend bob10 true");
		api.reqDeleteFriend("bob10");
		calls.take("onDeleteFriend bob10 false");
		api.reqGetFriendList();
		calls.take("onGetFriendList [carol10]");
	}

	@Test
	public void noticesArePushedAndListedSkippingAnUnknownType() throws Exception {
		login("alice11");
		chat.notice("alice11", "system", 0, "洗衣券已到账".getBytes(StandardCharsets.UTF_8));
		calls.take("onNewNotice");
		// A notice of type 9 is pushed like any other but left out of the list below.
		chat.notice("alice11", "system", 9, new byte[] { 1, 2 });
		calls.take("onNewNotice");
		api.reqGetNoticeList();
		calls.take("onGetNoticeList [TEXT system→null 洗衣券已到账]");
	}

	@Test
	public void historyComesNewestPageFirst() throws Exception {
		ChatClient bob = user("bob12");
		login("alice12");
		api.sendTextMessageToUser("bob12", "一");
		calls.take("onSendMessage true TEXT alice12→bob12 一");
		// Sending dates have one-second resolution, so the pause gives "二" a later second than
		// "一".
		Thread.sleep(1100); // pages go by the send date, in seconds
		bob.send("alice12", 0, "二".getBytes(StandardCharsets.UTF_8));
		QPlusMessage two = calls.take("onReceiveMessage TEXT bob12→alice12 二");
		api.sendTextMessageToUser("bob12", "三");
		calls.take("onSendMessage true TEXT alice12→bob12 三");
		// A null anchor gives the newest page of 2, oldest first within the page. With two as the
		// anchor, the next call gives the page before it, which is just "一".
		api.reqGetHistoryMessages(0, "bob12", null, 2);
		calls.take("onGetHistoryMessageList [TEXT bob12→alice12 二, TEXT alice12→bob12 三] 0 bob12");
		api.reqGetHistoryMessages(0, "bob12", two, 2);
		calls.take("onGetHistoryMessageList [TEXT alice12→bob12 一] 0 bob12");
	}
}
