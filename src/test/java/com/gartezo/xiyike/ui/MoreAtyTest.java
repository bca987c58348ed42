/*
 * Tests the More screen's entries against the backend and the stored preferences. Feedback goes
 * through FeedBackAty and lands in the backend's feedback list. The agreement, hotline, guide and
 * About entries are each opened and their content checked. Logging out clears the stored login,
 * finishes the screens already open and starts LoginAty, and opening MineAty afterwards sends the
 * user to LoginAty again.
 */
package com.gartezo.xiyike.ui;

import static com.gartezo.xiyike.ui.MineAtyTest.open;
import static com.gartezo.xiyike.ui.MineAtyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** More: feedback, the agreement, the hotline, the guide, About and log out. */
@RunWith(RobolectricTestRunner.class)
public class MoreAtyTest {

	/**
	 * Held in a field, so each test gets its own backend through the fresh test instance JUnit
	 * makes.
	 */
	private final Backend backend = AppTestSupport.backend();

	@Test
	public void feedbackIsSentAndAnEmptyOneIsRefused() {
		JsonObject member = AppTestSupport.loggedInMember("13800000331");
		Intent intent = open(Robolectric.buildActivity(MoreAty.class).setup().get(), R.id.more_text_feedback, FeedBackAty.class);
		FeedBackAty feedback = Robolectric.buildActivity(FeedBackAty.class, intent).setup().get();
		// Submitting with no text only shows a toast, posted to the main looper, and leaves the
		// screen open.
		feedback.findViewById(R.id.feedback_btn_commit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.feedback_edit_content)).setText("取衣时间能否提前到早上八点");
		feedback.findViewById(R.id.feedback_btn_commit).performClick();
		AppTestSupport.await(feedback::isFinishing);
		// The stored feedback must carry both the member's VipID and the exact text typed.
		assertTrue(backend.feedback.stream().anyMatch(f -> f.get("VipID").equals(member.get("VipID"))
				&& f.get("Remark").getAsString().equals("取衣时间能否提前到早上八点")));
	}

	@Test
	public void opensTheAgreementTheHotlineTheGuideAndAbout() throws Exception {
		MoreAty more = Robolectric.buildActivity(MoreAty.class).setup().get();
		ProtocolAty protocol = Robolectric.buildActivity(ProtocolAty.class,
				open(more, R.id.more_text_agreement, ProtocolAty.class)).setup().get();
		// The WebView sits inside the pull-to-refresh wrapper and is reached through
		// getRefreshableView.
		WebView web = ((PullToRefreshWebView) protocol.findViewById(R.id.protocal_refresh)).getRefreshableView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(Configuration.getProperty("root_url") + "/HtmlApps/html/special/washing/vipCardRule.html", url);
		assertTrue(AppTestSupport.fetch(url).contains("<h1>用户协议</h1>"));

		// The hotline row starts a call intent straight to the number rather than a dial screen.
		more.findViewById(R.id.more_rl_phone).performClick();
		Intent call = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008008000", call.getDataString());

		WelcomeAty guide = Robolectric.buildActivity(WelcomeAty.class,
				open(more, R.id.more_text_welcome, WelcomeAty.class)).setup().get();
		((ViewPager) guide.findViewById(R.id.welcome_viewpager)).setCurrentItem(2);
		// Opened from More, the guide keeps its start button hidden even on the third page, unlike
		// on a first start.
		assertEquals(View.GONE, guide.findViewById(R.id.welcome_btn_start).getVisibility());

		AboutAty about = Robolectric.buildActivity(AboutAty.class, open(more, R.id.more_text_aboutus, AboutAty.class))
				.setup().get();
		assertEquals("版本号：1.0", text(about, R.id.about_text_version_name));
	}

	@Test
	public void logOutForgetsTheUserClosesTheScreensAndAsksForLoginAgain() {
		AppTestSupport.loggedInMember("13800000332");
		// An auth code is stored by hand so that its clearing on log out can be checked.
		PreferencesUtil.put(RuntimeEnvironment.getApplication(), "authCode", "123456");
		MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
		// Both screens exist before log out, so their finishing shows that log out closes them.
		MoreAty more = Robolectric.buildActivity(MoreAty.class).setup().get();
		LoginAty login = Robolectric.buildActivity(LoginAty.class, open(more, R.id.more_btn_login_out, LoginAty.class))
				.setup().get();
		assertTrue(mine.isFinishing() && more.isFinishing());
		for (String key : new String[] { "userId", "phone", "authCode" }) {
			assertEquals("", PreferencesUtil.get(more, key));
		}
		// With the phone cleared, the login screen starts empty and does not log in by itself,
		// unlike after a plain restart.
		assertEquals("", text(login, R.id.login_edit_phone));
		assertFalse(login.isFinishing());

		// 我的页要先登录
		mine = Robolectric.buildActivity(MineAty.class).setup().get();
		// With userId cleared, opening MineAty again starts LoginAty.
		assertEquals(LoginAty.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}
}
