package com.gartezo.xiyike;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import com.gartezo.xiyike.global.PreferencesUtil;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Backend;

/**
 * What the app's tests share: the backend stand-in, started once in the test JVM on the port of
 * root_url, and waiting for the app's network answers.
 */
public class AppTestSupport {

	/**
	 * One per JVM, shared by every test; set only inside the synchronized backend().
	 */
	private static Backend backend;

	public static synchronized Backend backend() {
		if (backend == null) {
			// The path is relative to the working directory, so the tests must run from the module
			// root.
			try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
				Properties p = new Properties();
				p.load(in);
				// root_url must carry an explicit port, since URI.getPort answers -1 when it has
				// none.
				backend = Backend.start(URI.create(p.getProperty("root_url")).getPort());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return backend;
	}

	/** A member made in the backend and logged in on the app, as LoginAty leaves it (the saved userId and phone). */
	public static JsonObject loggedInMember(String phone) {
		JsonObject member = backend().addMember(phone);
		Context app = RuntimeEnvironment.getApplication();
		PreferencesUtil.put(app, "userId", member.get("VipID").getAsString());
		PreferencesUtil.put(app, "phone", phone);
		return member;
	}

	/** The device's mobile network on or off (there is no Wi-Fi), as CommonUtils.isNetworkAvailable sees it. */
	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is cleared so the mobile entry alone decides whether the network is available.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, on ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true) : null);
	}

	/**
	 * Runs the main looper (moving its clock on, as the app posts network answers at a fixed uptime)
	 * until the condition holds; fails after 20 s.
	 */
	public static void await(BooleanSupplier condition) {
		// The limit is wall-clock time; the looper's clock moves 60 s per round regardless.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// 60 s per round makes any answer posted at a later uptime due, so it runs before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				// Lets the app's background threads move on between rounds.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The page at url, as the backend stand-in serves it (HTTP 200). */
	public static String fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// getResponseCode sends the request; anything but 200 fails the test with the code.
		if (c.getResponseCode() != 200) {
			throw new AssertionError(url + ": " + c.getResponseCode());
		}
		try (InputStream page = c.getInputStream()) {
			return new String(page.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The texts of the visible text views (buttons included) and web pages of a view tree, one per line. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Both INVISIBLE and GONE views drop their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views are skipped, and a WebView with no URL adds nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
			sb.append("[page ").append(((WebView) view).getUrl()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
