/*
 * Rates an order end to end with OrderAtyTest's helpers: the order is made and signed in the
 * backend, the finished tab's first row opens AssesmentAty, and the rating screen is built from
 * the intent that row started. The commit button is pressed three times, to meet the text check,
 * then the stars check, then a stored evaluation, and the list reports the rating after a pull
 * down.
 */
package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Orders;

/** Rating a signed order from the finished tab of the order list. */
@RunWith(RobolectricTestRunner.class)
public class AssesmentAtyTest {

	@Before
	public void setUp() {
		AppTestSupport.backend();
	}

	@Test
	public void aSignedOrderIsRatedOnceWithStarsAndAText() {
		JsonObject member = AppTestSupport.loggedInMember("13900005201");
		String id = OrderAtyTest.order(member, 1);
		Orders.sign(AppTestSupport.backend(), id, 1, 20);
		OrderAty orders = OrderAtyTest.openOrders(member);
		OrderAtyTest.tab(orders, R.id.order_text_done);
		// On a finished order this row button starts the rating screen, not a cancel.
		OrderAtyTest.button(orders, 0, R.id.order_item_btn_cancel).performClick();
		Intent intent = shadowOf(orders).getNextStartedActivity();
		assertEquals(AssesmentAty.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("orderId"));

		AssesmentAty rate = Robolectric.buildActivity(AssesmentAty.class, intent).setup().get();
		RatingBar[] bars = { (RatingBar) rate.findViewById(R.id.ratingBar_speed),
				(RatingBar) rate.findViewById(R.id.ratingBar_service), (RatingBar) rate.findViewById(R.id.ratingBar_quality) };
		bars[0].setRating(5);
		bars[1].setRating(4);
		rate.findViewById(R.id.assesment_btn_commit).performClick();
		// The text is checked before the stars: with two bars set and no text, the text prompt
		// comes first.
		assertEquals("请输入您宝贵建议！", OrderAtyTest.toast());
		((EditText) rate.findViewById(R.id.assesment_edit_content)).setText("洗得很干净");
		rate.findViewById(R.id.assesment_btn_commit).performClick();
		// A third bar still at zero refuses the commit even with text typed.
		assertEquals("亲，请给我我们的服务打分", OrderAtyTest.toast());
		assertFalse(rate.isFinishing());

		bars[2].setRating(3);
		rate.findViewById(R.id.assesment_btn_commit).performClick();
		AppTestSupport.await(rate::isFinishing);
		JsonObject order = AppTestSupport.backend().orders.get(id);
		assertEquals(1, order.get("IsEvaluation").getAsInt());
		// The stored star level is the sum of the three bars: 5 + 4 + 3 = 12.
		assertEquals(12, order.getAsJsonObject("Evaluation").get("StarLevel").getAsInt());
		assertEquals("洗得很干净", order.getAsJsonObject("Evaluation").get("Content").getAsString());

		// back on the list, pulled down: the order shows as rated
		OrderAtyTest.pull(orders, 100, 300);
		// Once rated, the same button answers with a toast instead of starting the rating screen
		// again.
		OrderAtyTest.button(orders, 0, R.id.order_item_btn_cancel).performClick();
		assertEquals("已经评价", OrderAtyTest.toast());
	}
}
