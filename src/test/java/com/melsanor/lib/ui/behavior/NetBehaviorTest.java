/*
 * Checks the order in which the library's screen template calls its setup hooks, and that each
 * async request of NetBehavior delivers its result to handleAction under the what code it was
 * started with. Screen records hook names and stores msg.obj by msg.what, so one map collects
 * every answer. The test fires six requests at once, waits until six codes have answered, then
 * checks the content of each answer against the backend configured by root_url.
 */
package com.melsanor.lib.ui.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.global.Configuration;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.ui.R;
import com.melsanor.lib.util.HttpUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's screen template and its async HTTP, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetBehaviorTest {

	/** A screen on the template that keeps its steps and what reaches handleAction. */
	public static class Screen extends BaseActivity {
		/**
		 * Hook names in the order the template calls them.
		 */
		final List<String> steps = new ArrayList<>();
		/**
		 * Keyed by msg.what, so a repeated code would overwrite; the six codes are distinct, which
		 * makes the map's size a count of answered requests.
		 */
		final Map<Integer, Object> answers = new HashMap<>();

		protected void initWhat() { steps.add("initWhat"); }
		protected int getLayoutId() { return R.layout.sqllite_use_demo; }
		protected int getTitleType() { return 0; }
		protected int getTitleLayout() { return 0; }
		/**
		 * Records whether the layout's view can already be found, so the expected "initData true"
		 * shows that the content view is set before initData.
		 */
		protected void initData() { steps.add("initData " + (findViewById(R.id.sqlite_layout) != null)); }
		protected void initView() { steps.add("initView"); }
		protected void afterViewInit() { steps.add("afterViewInit"); }
		public void handleAction(Message msg) { answers.put(msg.what, msg.obj); }
		public void handleJsonParseException() {}
		/**
		 * Exposes the NetBehavior that the screen inherits from BaseActivity.
		 */
		NetBehavior net() { return netBehavior; }
	}

	@Test
	public void eachRequestAnswersItsWhatOnTheScreen() throws Exception {
		AppTestSupport.backend();
		// The member's VipID becomes the UserId of the member-info request below.
		String vipId = AppTestSupport.loggedInMember("13900000901").get("VipID").getAsString();
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		assertEquals(Arrays.asList("initWhat", "initData true", "initView", "afterViewInit"), screen.steps);

		String root = Configuration.getProperty("root_url");
		String echo = root + "/Lib.ashx?action=Lib.Echo&req=";
		// The download target lies under the cache directory, and its folder is not created by the
		// test.
		File file = new File(screen.getCacheDir(), "download/b.png");
		NetBehavior net = screen.net();
		net.startGet4String(root + "/HtmlApps/html/event/1.html", 11);
		net.startGet4Byte(root + "/img/a.png", 12);
		net.startPost4String(echo, 13, HttpUtil.addPart(null, "name", "张三"));
		net.startPost4JsonString(root + "/VipGateway.ashx?action=VIP.Login.GetMemberInfo", 14, "{\"UserId\":\"" + vipId + "\"}");
		net.startPost4StringSpecial(echo, 15, "city=shanghai");
		net.startDownloadFile(root + "/img/b.png", 16, file.getPath());
		AppTestSupport.await(() -> screen.answers.size() == 6);

		assertTrue((String) screen.answers.get(11), ((String) screen.answers.get(11)).contains("<title>包年套餐</title>"));
		// Bytes 1 to 3 of a PNG file spell "PNG" in its standard signature, which shows that the
		// raw bytes arrive unchanged.
		assertEquals("PNG", new String((byte[]) screen.answers.get(12), 1, 3));
		// the multipart answer is the body, not the status code
		assertTrue((String) screen.answers.get(13), ((String) screen.answers.get(13)).contains("张三"));
		assertTrue((String) screen.answers.get(14), ((String) screen.answers.get(14)).contains("\"Mobile\":\"13900000901\""));
		assertTrue((String) screen.answers.get(15), ((String) screen.answers.get(15)).contains("shanghai"));
		// The download reports Boolean.TRUE, and the file on disk is then checked for the same
		// signature.
		assertEquals(Boolean.TRUE, screen.answers.get(16));
		assertEquals("PNG", new String(Files.readAllBytes(file.toPath()), 1, 3));
	}
}
