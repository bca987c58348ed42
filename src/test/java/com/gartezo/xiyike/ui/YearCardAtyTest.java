/*
 * Opens the year-card tab in each state the backend can give the member and waits, through
 * shown(), for text that only the chosen view contains. Cards and order counts are set up on the
 * backend between openings, so each later tab() call sees the new state. The tests also follow the
 * tab's links into login, the more-info screen and the bind screen, reading the class of the
 * started activity with started().
 */
package com.gartezo.xiyike.ui;

import static com.gartezo.xiyike.AppTestSupport.await;
import static com.gartezo.xiyike.AppTestSupport.backend;
import static com.gartezo.xiyike.AppTestSupport.loggedInMember;
import static com.gartezo.xiyike.AppTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.AppStart;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Cards;

/** The year-card tab: its view by the member's card, the ranking, and binding a family card. */
@RunWith(RobolectricTestRunner.class)
public class YearCardAtyTest {

	/** The tab, once its view (the fragment that GetMemberInfo chose) shows the text. */
	static YearCardAty tab(String text) {
		return shown(Robolectric.buildActivity(YearCardAty.class).setup().get(), text);
	}

	/**
	 * Accepts any Activity, so a tab started through AppStart can be checked too; it is cast once
	 * the text shows.
	 */
	static YearCardAty shown(Activity tab, String text) {
		await(() -> screenText(tab.getWindow().getDecorView()).contains(text));
		return (YearCardAty) tab;
	}

	static String started(Activity activity) {
		// Consumes the next started intent, so a second call sees the one after it.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loggedOutTheTabLeadsToLoginAndTheNewHomeShowsTheMembersView() {
		backend();
		PreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "first", true); // past the guide
		YearCardAty tab = tab("了解更多");
		// While logged out, the bind image leads to the login screen.
		tab.findViewById(R.id.year_card_img_bind).performClick();
		ActivityController<LoginAty> screen = Robolectric.buildActivity(LoginAty.class, shadowOf(tab).getNextStartedActivity()).setup();
		LoginAty login = screen.get();
		LoginAtyTest.askCode(login, "13600060005");
		// The SMS code is read from the backend once it has been sent.
		await(() -> backend().smsCodes.containsKey("13600060005"));
		((EditText) login.findViewById(R.id.login_edit_code)).setText(backend().smsCodes.get("13600060005"));
		login.findViewById(R.id.login_btn).performClick();
		await(login::isFinishing);
		screen.destroy(); // its code countdown ends with it

		// the first home and its tab stay open under the new one
		HomeAty home = (HomeAty) AppStart.launch(shadowOf(login).getNextStartedActivity());
		home.getTabHost().setCurrentTabByTag("card");
		YearCardAty memberTab = shown(AppStart.launch(AppStart.currentTab(home)), "了解更多");
		memberTab.findViewById(R.id.year_card_img_bind).performClick();
		// Now that the member is logged in, the same image opens the bind screen.
		assertEquals(BindAty.class.getName(), started(memberTab));
	}

	@Test
	public void theTabShowsNoCardThenTheUnpaidCardWithTheRankingThenThePaidCard() {
		JsonObject rival = backend().addMember("13600060002");
		// The rival's large order count puts them ahead of the member in the ranking.
		Cards.giveCard(backend(), rival, "4");
		rival.addProperty("OrderCount", 100000);
		JsonObject member = loggedInMember("13600060001");

		YearCardAty tab = tab("了解更多");
		tab.findViewById(R.id.year_card_text_more).performClick();
		// Without a card, the more link opens YearCarMoreAty.
		assertEquals(YearCarMoreAty.class.getName(), started(tab));

		String cardId = Cards.giveCard(backend(), member, "3");
		member.addProperty("OrderCount", 99990);
		Cards.giveCard(backend(), backend().addMember("13600060007"), "4");
		Cards.giveCard(backend(), backend().addMember("13600060008"), "4");
		// A card that is given but not paid shows the invalid-card view.
		YearCardAty have = tab("当前卡无效");
		String screen = screenText(have.getWindow().getDecorView());
		// The card number is XYK followed by the card id without its first character.
		assertTrue(screen, screen.contains("家庭包年卡\nXYK" + cardId.substring(1) + "\n持卡人：13600060001"));
		// The member is second and 100000 - 99990 = 10 orders behind, so 11 more beat the leader.
		assertTrue(screen, screen.contains("当前排名2位\n还差11件就可以打败前一位啦!"));
		assertTrue(screen, screen.contains("13600060002\n3 颗星\n共洗100000件\n"));
		assertTrue(screen, screen.contains("13600060001\n2 颗星\n共洗99990件\n"));
		assertEquals(View.VISIBLE, have.findViewById(R.id.hava_year_card_linear_shadow).getVisibility());
		// the first place's row drawn again for the fourth shows its number without the medal
		ListView ranks = (ListView) have.findViewById(R.id.vip_info_listview);
		TextView fourth = (TextView) ranks.getAdapter().getView(3, ranks.getAdapter().getView(0, null, ranks), ranks)
				.findViewById(R.id.rank_item_text_no);
		assertEquals("4", fourth.getText().toString());
		assertNull(fourth.getBackground());

		Cards.markPaid(backend(), cardId);
		// Once the card is paid, the tab shows the validity view and the shadow is gone.
		YearCardAty paid = tab("有效期:");
		assertFalse(screenText(paid.getWindow().getDecorView()).contains("当前卡无效"));
		assertEquals(View.GONE, paid.findViewById(R.id.hava_year_card_linear_shadow).getVisibility());
	}

	@Test
	public void bindJoinsTheCardOfThePhoneWhoseCodeWasSent() {
		JsonObject holder = backend().addMember("13600060003");
		String cardId = Cards.giveCard(backend(), holder, "3");
		JsonObject member = loggedInMember("13600060004");
		YearCardAty tab = tab("了解更多");
		// A member with no card uses the bind image to reach BindAty.
		tab.findViewById(R.id.year_card_img_bind).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		ActivityController<BindAty> screen = Robolectric.buildActivity(BindAty.class, intent).setup();
		BindAty bind = screen.get();

		((EditText) bind.findViewById(R.id.bind_edit_phone)).setText("13600060003");
		bind.findViewById(R.id.bind_text_getcode).performClick();
		await(() -> "验证码已发送，请查收".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The code the backend sent to the holder's phone.
		String code = backend().smsCodes.get("13600060003");

		((EditText) bind.findViewById(R.id.bind_edit_code)).setText(code.equals("000000") ? "111111" : "000000");
		bind.findViewById(R.id.bind_btn_bind).performClick();
		await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// A wrong code keeps the bind screen open.
		assertFalse(bind.isFinishing());

		((EditText) bind.findViewById(R.id.bind_edit_code)).setText(code);
		bind.findViewById(R.id.bind_btn_bind).performClick();
		await(bind::isFinishing);
		// The success toast is posted as the screen finishes, so the looper is idled first.
		ShadowLooper.idleMainLooper();
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The member now holds the holder's card id.
		assertEquals(cardId, member.get("VipCardID").getAsString());
		screen.destroy();
	}
}
