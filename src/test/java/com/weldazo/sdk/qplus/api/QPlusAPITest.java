/*
 * Drives the chat SDK through QPlusAPI against a local ChatServer: login, forced and cancelled
 * logins, relogin, text, inline and uploaded pictures, group messages and refused logins. Other
 * users are ChatClients. Each test registers a fresh Callbacks and asserts by taking lines from it
 * in turn. The server is shared across test classes and tuned per test through fields such as
 * latency, photoFails and keyLength, which each test puts back in a finally block. After every
 * test, logoutAndClose ends the session and waits for it to finish before the next test starts.
 */
package com.weldazo.sdk.qplus.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.gartezo.xiyike.AppTestSupport;
import com.weldazo.sdk.qplus.api.login.LoginManager;
import com.weldazo.sdk.qplus.api.session.beans.QPlusBigImageMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import chat.ChatClient;
import chat.ChatServer;

/** The chat SDK's jobs through QPlusAPI and its callbacks, against the chat stand-in; other users are ChatClients. */
@RunWith(RobolectricTestRunner.class)
public class QPlusAPITest {

	static final String APP_KEY = "xiyike-chat-key";
	/**
	 * Shared with QPlusServicesTest through chat() and never stopped.
	 */
	private static ChatServer chat;

	private final QPlusAPI api = QPlusAPI.getInstance();
	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty callback list.
	 */
	private final Callbacks calls = new Callbacks(false);
	private final List<ChatClient> clients = new ArrayList<>();

	/** The chat stand-in, started once per test JVM (its login port is fixed). */
	static synchronized ChatServer chat() throws IOException {
		if (chat == null) {
			chat = ChatServer.start(APP_KEY);
		}
		return chat;
	}

	@Before
	public void init() throws IOException {
		chat();
		Context app = RuntimeEnvironment.getApplication();
		// the SDK's crash reporter would end the test JVM on any uncaught exception
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("acra.enable", false).commit();
		// init runs before every test because refusedLoginAndUnknownUser re-inits with another
		// key.
		api.init(APP_KEY, app);
		calls.addTo(api);
	}

	@After
	public void logoutAndClose() throws IOException {
		// Relogin is turned off first so that the logout is not followed by a reconnect. The wait
		// for state 1, which these tests treat as logged out, keeps the next test from starting
		// during a logout.
		api.setRelogin(false);
		api.logout();
		AppTestSupport.await(() -> LoginManager.loginState == 1);
		calls.removeFrom(api);
		for (ChatClient c : clients) {
			c.close();
		}
	}

	private void login(String userId) {
		api.login(userId);
		// The false after onLoginSuccess marks a first login; reloginAfterADroppedLink expects
		// true for a relogin.
		calls.take("onLoginSuccess false");
	}

	private ChatClient user(String userId) throws IOException {
		ChatClient c = new ChatClient(APP_KEY, userId);
		clients.add(c);
		return c;
	}

	@Test
	public void initAndLogin() {
		login("zhang");
		assertTrue(chat.isOnline("zhang"));
	}

	@Test
	public void aSecondLoginOfTheUserForcesTheFirstOut() throws IOException {
		login("li");
		// bob's-device style second login: a ChatClient logs in as the same user.
		user("li");
		calls.take("onLogout FORCE_LOGOUT");
	}

	@Test
	public void cancelLoginWhileTheServerIsSlow() throws Exception {
		// With 3 s of latency, the cancel arrives while the login is still waiting. The field is
		// reset in finally because the server is shared.
		chat.latency = 3000;
		try {
			api.login("zhao");
			AppTestSupport.await(() -> LoginManager.loginState == 2);
			Thread.sleep(200); // the login thread has taken its session and waits for the login server
			api.cancelLogin();
			calls.take("onLoginCanceled");
		} finally {
			chat.latency = 0;
		}
	}

	@Test
	public void logoutEndsTheSession() throws IOException {
		login("sun");
		api.logout();
		calls.take("onLogout null");
		AppTestSupport.await(() -> !chat.isOnline("sun") && LoginManager.loginState == 1);
		// Once logged out, sending gives no message.
		assertNull(api.sendTextMessageToUser("zhou", "在吗"));
	}

	@Test
	public void reloginAfterADroppedLink() throws IOException {
		api.setRelogin(true);
		login("wu");
		chat.drop("wu");
		// A dropped link is reported as a NETWORK_DISCONNECT logout and followed by a relogin
		// flagged true.
		calls.take("onLogout NETWORK_DISCONNECT");
		calls.take("onLoginSuccess true");
		assertTrue(chat.isOnline("wu"));
	}

	@Test
	public void textToAUserAndFromAFirstTimeSender() throws Exception {
		ChatClient bob = user("bob");
		ChatClient carol = user("carol");
		login("alice");
		QPlusMessage sent = api.sendTextMessageToUser("bob", "你好，bob");
		api.sendTextMessageToUser("bob", "第二条");
		// The message passed to onSendMessage equals the one the send call returned.
		assertEquals(sent, calls.take("onSendMessage true TEXT alice→bob 你好，bob"));
		calls.take("onSendMessage true TEXT alice→bob 第二条");
		ChatClient.Message got = bob.nextMessage();
		assertEquals("alice 你好，bob", got.user + " " + got.text());
		assertEquals("第二条", bob.nextMessage().text());
		// alice never wrote to carol
		carol.send("alice", 0, "我是 carol".getBytes(StandardCharsets.UTF_8));
		calls.take("onReceiveMessage TEXT carol→alice 我是 carol");
	}

	@Test
	public void picturesGoInlineOrThroughUploadPhoto() throws Exception {
		ChatClient bob = user("bob2");
		chat.group("photos", "李美玲", "bob2");
		login("李美玲");
		// A 40×30 picture is small enough to go inline as SMALL_IMAGE, which is wire type 2.
		Bitmap small = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		small.eraseColor(0xFF3366CC);
		QPlusMessage inline = api.sendPicMessageToUser("bob2", small);
		api.sendTextMessageToUser("bob2", "看图");
		calls.take("onSendMessage true SMALL_IMAGE 李美玲→bob2");
		calls.take("onSendMessage true TEXT 李美玲→bob2 看图");
		ChatClient.Message got = bob.nextMessage();
		assertEquals(2, got.type);
		assertArrayEquals(inline.getContent(), got.content);
		assertEquals("each message goes once", "看图", bob.nextMessage().text());

		// over 63 KB as JPEG, a picture goes to UploadPhoto and its URL and a thumbnail go in the message;
		// screen-sized noise does (a bigger picture is first scaled down to the screen)
		Display screen = ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Random opaque pixels compress poorly, so a screen-sized picture stays over the inline
		// limit. The fixed seed 7 keeps the picture the same on every run.
		int[] noise = new int[screen.getWidth() * screen.getHeight()];
		Random random = new Random(7);
		for (int i = 0; i < noise.length; i++) {
			noise[i] = 0xFF000000 | random.nextInt();
		}
		Bitmap big = Bitmap.createBitmap(noise, screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		QPlusBigImageMessage uploaded = (QPlusBigImageMessage) api.sendPicMessageToUser("bob2", big);
		// An uploaded picture goes as BIG_IMAGE, wire type 3, and its URL points at the local
		// server.
		calls.take("onSendMessage true BIG_IMAGE 李美玲→bob2 http://localhost:");
		got = bob.nextMessage();
		assertEquals(3, got.type);
		assertArrayEquals(uploaded.getContent(), got.content);
		// Fetching the URL must give back the same bytes as the local resource file.
		try (InputStream in = new URL(uploaded.getResURL()).openStream()) {
			assertArrayEquals(Files.readAllBytes(uploaded.getResFile().toPath()), in.readAllBytes());
		}
		// A failed upload is reported as onSendMessage false. The flag is reset in finally.
		chat.photoFails = true;
		try {
			api.sendPicMessageToUser("bob2", big);
			calls.take("onSendMessage false BIG_IMAGE 李美玲→bob2");
		} finally {
			chat.photoFails = false;
		}

		api.sendPicMessageToGroup("photos", small);
		calls.take("onSendMessage true SMALL_IMAGE 李美玲→photos");
		got = bob.nextMessage();
		assertEquals("photos 李美玲 2", got.group + " " + got.user + " " + got.type);
		assertFalse("the caller's bitmaps are not recycled", small.isRecycled() || big.isRecycled());
		// Every onSendMessage line has already been taken, so any line left over would be a repeat
		// of an earlier one.
		assertFalse("a failed upload is told once", calls.lines().toString().contains("onSendMessage"));
	}

	@Test
	public void groupTextReachesEveryMember() throws Exception {
		chat.group("team", "alice3", "bob3", "carol3");
		ChatClient bob = user("bob3");
		ChatClient carol = user("carol3");
		login("alice3");
		api.sendTextMessgeToGroup("team", "开会了");
		calls.take("onSendMessage true TEXT alice3→team 开会了");
		for (ChatClient member : new ChatClient[] { bob, carol }) {
			ChatClient.Message got = member.nextMessage();
			assertEquals("team alice3 开会了", got.group + " " + got.user + " " + got.text());
		}
		bob.sendToGroup("team", 0, "收到".getBytes(StandardCharsets.UTF_8));
		calls.take("onReceiveMessage TEXT bob3→team 收到");
	}

	@Test
	public void aLoginKeyLongerThanTheCipherKeyIsCutToIt() throws IOException {
		user("bob13");
		// The server hands out a 32-byte login key instead of its usual 24; the send below shows
		// that the session still works with it.
		chat.keyLength = 32;
		try {
			login("alice13");
		} finally {
			chat.keyLength = 24;
		}
		api.sendTextMessageToUser("bob13", "长密钥");
		calls.take("onSendMessage true TEXT alice13→bob13 长密钥");
	}

	@Test
	public void refusedLoginAndUnknownUser() throws IOException {
		// An unknown app key is refused with VERIFY_FAILED.
		api.init("another-app-key", RuntimeEnvironment.getApplication());
		api.login("qian");
		calls.take("onLoginFailed VERIFY_FAILED");
		AppTestSupport.await(() -> LoginManager.loginState == 1); // the failed login has ended
		api.init(APP_KEY, RuntimeEnvironment.getApplication());
		login("qian");
		// A send to a user the server does not know is reported as onSendMessage false.
		api.sendTextMessageToUser("nobody", "你好");
		calls.take("onSendMessage false TEXT qian→nobody 你好");
	}
}
