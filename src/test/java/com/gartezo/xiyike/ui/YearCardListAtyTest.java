/*
 * Drives the year-card screen under Robolectric through its invite-code path, from the card list
 * to the payment screen. open waits for the list to fill, nextWithInviteCode fills in whichever
 * dialog opened last and confirms it, and toast idles the main looper before it reads the last
 * toast. Each test logs in its own member, sets up the screen, and checks whether a tap on 下一步
 * starts PayMethodAty or starts nothing. The three tests use a valid code, an empty or unknown
 * code, and a valid code while no card types have loaded.
 */
package com.gartezo.xiyike.ui;

import static com.gartezo.xiyike.AppTestSupport.await;
import static com.gartezo.xiyike.AppTestSupport.loggedInMember;
import static com.gartezo.xiyike.AppTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Choosing a year card: the types, the invite code the first three ask for, then the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class YearCardListAtyTest {

	/**
	 * setup creates, starts and resumes the activity. The poll then holds until the adapter has
	 * all four card rows, so callers never read a row before the card types arrive.
	 */
	private YearCardListAty open() {
		YearCardListAty aty = Robolectric.buildActivity(YearCardListAty.class).setup().get();
		ListView cards = (ListView) aty.findViewById(R.id.card_listview);
		await(() -> cards.getAdapter().getCount() == 4);
		return aty;
	}

	/** Taps 下一步, types the code in the invite dialog that opens and confirms it. */
	private static void nextWithInviteCode(YearCardListAty aty, String code) {
		aty.findViewById(R.id.card_list_btn_next).performClick();
		// The dialog is taken straight after the click, so this relies on the button's handler
		// opening the invite dialog before performClick returns.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.invite_edit_code)).setText(code);
		dialog.findViewById(R.id.invite_btn_yes).performClick();
	}

	/**
	 * The idle runs first so that any toast posted by the last click has been shown before it is
	 * read.
	 */
	private static String toast() {
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aCardTypeChosenWithAnInviteCodeGoesToPayment() {
		loggedInMember("13600060011");
		YearCardListAty aty = open();
		ListView cards = (ListView) aty.findViewById(R.id.card_listview);
		// Position 1 is the second card type. A null convertView makes the adapter inflate a fresh
		// row, so this line and the next each build their own copy of that row.
		TextView more = (TextView) cards.getAdapter().getView(1, null, cards).findViewById(R.id.card_list_item_more);
		String row = screenText(cards.getAdapter().getView(1, null, cards));
		assertTrue(row, row.contains("家庭包年卡\n￥2888/元\n全家衣物我全包，霸气\n免费范围"));
		more.performClick();
		Intent describe = shadowOf(aty).getNextStartedActivity();
		assertEquals(CardDescribleAty.class.getName(), describe.getComponent().getClassName());
		// The describe screen receives the row position as an int under "title". The default 0
		// would mean the first row, so a missing extra fails here.
		assertEquals(1, describe.getIntExtra("title", 0));

		// This selects the same row the test checked above. The view argument is null because the
		// click needs only the position and the id.
		cards.performItemClick(null, 1, 1);
		nextWithInviteCode(aty, "XYK2015");
		// the check's progress dialog closes with its answer
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Confirming the code does not move on by itself; only the second 下一步 below starts the
		// next screen.
		assertNull(shadowOf(aty).getNextStartedActivity());
		aty.findViewById(R.id.card_list_btn_next).performClick();
		Intent pay = shadowOf(aty).getNextStartedActivity();
		assertEquals(PayMethodAty.class.getName(), pay.getComponent().getClassName());
		assertEquals("家庭包年卡", pay.getStringExtra("name"));
		// Row 1 carries type id "3", so the id comes from the loaded card data and not from the
		// position. Price travels as an int while the id travels as a string.
		assertEquals("3", pay.getStringExtra("VipCardTypeID"));
		assertEquals(2888, pay.getIntExtra("price", 0));
	}

	@Test
	public void anEmptyOrWrongInviteCodeIsRefused() {
		loggedInMember("13600060012");
		YearCardListAty aty = open();
		nextWithInviteCode(aty, "");
		// The empty code is refused at once, after a single looper idle. The unknown code below
		// has to be polled for because its answer comes later.
		assertEquals("请输入邀请码", toast());
		nextWithInviteCode(aty, "NOSUCHCODE");
		await(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
		aty.findViewById(R.id.card_list_btn_next).performClick();
		// After a refused code, 下一步 opens the invite dialog again rather than the payment screen.
		assertNull(shadowOf(aty).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withNoCardTypesLoadedAVerifiedCodeLeadsNowhere() {
		loggedInMember("13600060013");
		// With the network off the card types never load, and setup alone shows 请检查网络连接.
		AppTestSupport.network(false);
		YearCardListAty aty = Robolectric.buildActivity(YearCardListAty.class).setup().get();
		assertEquals("请检查网络连接", toast());
		// The network comes back before the code check so that the check itself can be answered.
		AppTestSupport.network(true);
		nextWithInviteCode(aty, "XYK2015");
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		aty.findViewById(R.id.card_list_btn_next).performClick();
		// Even with a verified code nothing starts, because no card type was loaded to pay for.
		assertNull(shadowOf(aty).getNextStartedActivity());
	}
}
