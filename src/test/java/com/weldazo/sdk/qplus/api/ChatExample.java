package com.weldazo.sdk.qplus.api;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import chat.ChatClient;
import chat.ChatServer;

/**
 * The chat SDK's example: starts the chat stand-in, logs alice in through QPlusAPI and bob on a second device
 * (chat.ChatClient, as the SDK holds one user per app), sends bob a message, and prints every callback.
 * Run with: mvn -q test-compile exec:exec@chat-example
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

	static final String APP_KEY = "xiyike-chat-key";

	/**
	 * Running through JUnitCore lets the Robolectric test start from exec. The exit status is 0
	 * only if it passed.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(ChatExample.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void chat() throws Exception {
		ChatServer chat = ChatServer.start(APP_KEY);
		QPlusAPI api = QPlusAPI.getInstance();
		api.init(APP_KEY, RuntimeEnvironment.getApplication());
		// Built with print set to true, so each callback is printed as it arrives.
		Callbacks callbacks = new Callbacks(true).addTo(api);

		System.out.println("alice logs in through QPlusAPI:");
		api.login("alice");
		// Each take blocks until that callback has come, which keeps the printed steps in order.
		callbacks.take("onLoginSuccess");
		// bob is closed by try-with-resources before alice logs out.
		try (ChatClient bob = new ChatClient(APP_KEY, "bob")) {
			System.out.println("bob is logged in on another device; alice sends him a message:");
			api.sendTextMessageToUser("bob", "你好，bob！下午来取衣服吗？");
			callbacks.take("onSendMessage");
			ChatClient.Message got = bob.nextMessage();
			System.out.println("  bob got from " + got.user + ": " + got.text());
			System.out.println("bob answers:");
			bob.send("alice", 0, "好的，三点见。".getBytes(StandardCharsets.UTF_8));
			callbacks.take("onReceiveMessage");
		}
		System.out.println("alice logs out:");
		api.logout();
		callbacks.take("onLogout");
		// The server is stopped last, after the logout has been reported.
		chat.stop();
	}
}
