/*
 * Logs a member in, opens CouponAty and waits for its list to hold the backend's two coupons, then
 * renders the second row and checks its lines in order, with the empty view kept gone.
 */
package com.gartezo.xiyike.ui;

import static com.gartezo.xiyike.AppTestSupport.await;
import static com.gartezo.xiyike.AppTestSupport.loggedInMember;
import static com.gartezo.xiyike.AppTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.gartezo.xiyike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member's coupons, their amounts formatted. */
@RunWith(RobolectricTestRunner.class)
public class CouponAtyTest {

	@Test
	public void theCouponsShowWithTheirAmounts() {
		String vipNo = loggedInMember("13600060031").get("VipNo").getAsString();
		CouponAty aty = Robolectric.buildActivity(CouponAty.class).setup().get();
		ListView list = (ListView) aty.findViewById(R.id.coupon_listview);
		await(() -> list.getAdapter().getCount() == 2);
		// A null convert view makes the adapter build a fresh row for index 1, the second coupon.
		String row = screenText(list.getAdapter().getView(1, null, list));
		// The amount is shown with a thousands separator and two decimals, and the coupon number
		// is the member's VipNo followed by 0002.
		assertTrue(row, row.startsWith("￥\n1,000.00\n包年卡代金券\n" + vipNo + "0002\n购买包年卡时抵用\n"));
		assertEquals(android.view.View.GONE, aty.findViewById(R.id.coupon_empty_view).getVisibility());
	}
}
