/*
 * Takes a year card from its choice to the payment screen by two routes, the card list's next
 * button and the year-card tab's pay link. It checks the payment types listed and the PayReq
 * handed to WeChat. Requests sent through WXAPIFactory are collected in its static SENT_REQS list,
 * which payWithWeChat clears and then reads, and the member's HasPay is checked to still be 0
 * afterwards. The second test holds back the backend's GetPaymentListBycId answer with a latch,
 * which decides which of the two list answers arrives first.
 */
package com.gartezo.xiyike.ui;

import static com.gartezo.xiyike.AppTestSupport.await;
import static com.gartezo.xiyike.AppTestSupport.backend;
import static com.gartezo.xiyike.AppTestSupport.loggedInMember;
import static com.gartezo.xiyike.AppTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.entity.PayMethoEntity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Cards;

/** Paying for a year card: the payment types, SetVipCard, and WeChat (whose stand-in pays nothing). */
@RunWith(RobolectricTestRunner.class)
public class PayMethodAtyTest {

	/** Chooses WeChat, confirms, and answers the PayReq that went to WeChat. */
	private static PayReq payWithWeChat(Activity pay) {
		// Cleared first, so the first entry belongs to this payment and not to an earlier one.
		WXAPIFactory.SENT_REQS.clear();
		pay.findViewById(R.id.pay_method_weixin).performClick();
		pay.findViewById(R.id.pay_btn_yes).performClick();
		// The request goes out after the confirm click, so it is awaited rather than read straight
		// after the click.
		await(() -> !WXAPIFactory.SENT_REQS.isEmpty());
		return (PayReq) WXAPIFactory.SENT_REQS.get(0);
	}

	private static ListView rows(Activity pay) {
		return (ListView) pay.findViewById(R.id.pay_listview);
	}

	@Test
	public void aNewCardPaidWithWeChatGoesToWeChatAndStaysUnpaid() {
		JsonObject member = loggedInMember("13600060021");
		YearCardListAty list = Robolectric.buildActivity(YearCardListAty.class).setup().get();
		ListView cards = (ListView) list.findViewById(R.id.card_listview);
		// Four cards are offered; the position and id passed are both 3, the fourth card.
		await(() -> cards.getAdapter().getCount() == 4);
		cards.performItemClick(null, 3, 3); // 衬衣包年卡 needs no invite code
		list.findViewById(R.id.card_list_btn_next).performClick();
		PayMethodAty pay = Robolectric.buildActivity(PayMethodAty.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("￥588.00/元", ((TextView) pay.findViewById(R.id.pay_text_price)).getText().toString());
		// All three payment rows must be present before WeChat is chosen.
		await(() -> rows(pay).getAdapter().getCount() == 3);

		PayReq req = payWithWeChat(pay);
		// The purchase sets VipCardID on the member, and the backend keeps the prepay it made
		// under that card id.
		String cardId = member.get("VipCardID").getAsString();
		assertEquals("YOUR_WECHAT_APP_ID", req.appId);
		assertEquals(backend().prepays.get(cardId).get("prepayid").getAsString(), req.prepayId);
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals(0, member.get("HasPay").getAsInt());
		// The unpaid card appears on the year-card tab, in its invalid-card view.
		String tab = screenText(YearCardAtyTest.tab("当前卡无效").getWindow().getDecorView());
		assertTrue(tab, tab.contains("衬衣包年卡"));
	}

	@Test
	public void theTabsPayButtonRenewsItsCardWhicheverAnswerComesFirst() {
		Backend b = backend();
		JsonObject member = loggedInMember("13600060022");
		// A type-2 card gives the member something to renew, and the prepaid card number adds a
		// third payment row.
		String cardId = Cards.giveCard(b, member, "2");
		member.addProperty("PrepaidCard", "P60022");
		YearCardAty tab = YearCardAtyTest.tab("当前卡无效");
		tab.findViewById(R.id.text_pay).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		// The pay link passes the card's id to the payment screen.
		assertEquals(cardId, intent.getStringExtra("VipCardID"));
		Cards.markPaid(b, cardId); // paid meanwhile: the card set again below counts as unpaid

		// the member's answer (the prepaid-card row) comes before the payment types
		CountDownLatch memberFirst = new CountDownLatch(1);
		// Until memberFirst is counted down, the backend holds the payment-type answer for at most
		// 20 seconds, so the row from the member's answer is shown alone first.
		b.on("GetPaymentListBycId", req -> {
			memberFirst.await(20, TimeUnit.SECONDS);
			return Cards.paymentList(b, req);
		});
		PayMethodAty pay;
		try {
			pay = Robolectric.buildActivity(PayMethodAty.class, intent).setup().get();
			// The single row here is the prepaid-card row; after the release the two payment types
			// join it, giving three.
			await(() -> rows(pay).getAdapter().getCount() == 1);
			memberFirst.countDown();
			await(() -> rows(pay).getAdapter().getCount() == 3);
		} finally {
			// Puts back a handler that does not wait, even when an await fails, so later
			// GetPaymentListBycId calls are not held.
			b.on("GetPaymentListBycId", req -> Cards.paymentList(b, req));
		}
		PayMethoEntity cash = (PayMethoEntity) rows(pay).getAdapter().getItem(0);
		// Cash is listed first and is the row whose flag is set; the stored-value type is second
		// and the prepaid card P60022 is last.
		assertTrue(cash.paymentTypeName, "现金支付".equals(cash.paymentTypeName) && cash.flag);
		assertEquals("储值卡支付", ((PayMethoEntity) rows(pay).getAdapter().getItem(1)).paymentTypeName);
		assertEquals("P60022", ((PayMethoEntity) rows(pay).getAdapter().getItem(2)).paymentTypeName);
		String prepayId = payWithWeChat(pay).prepayId;
		// The payment still goes to the prepay of the same card, and the screen leaves HasPay at
		// 0.
		assertEquals(backend().prepays.get(cardId).get("prepayid").getAsString(), prepayId);
		assertEquals(0, member.get("HasPay").getAsInt());
	}
}
