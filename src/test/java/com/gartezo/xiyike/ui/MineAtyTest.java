/*
 * Seeds a logged-in member's fields in the backend, builds MineAty and waits for its summary to
 * load, then checks how each field is shown. Each entry on the page is then clicked through open,
 * which checks the started screen's class and returns its intent so the extras passed on can be
 * checked.
 */
package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.Configuration;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My page: the member's summary from the backend, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineAtyTest {

	@Test
	public void showsTheMemberSummaryAndOpensItsScreens() {
		JsonObject member = AppTestSupport.loggedInMember("13800000311");
		member.addProperty("VipRealName", "王五");
		member.addProperty("VipCardName", "金卡");
		member.addProperty("ReturnAmount", 1234.5);
		member.addProperty("hasFamilyAddress", 1);
		member.addProperty("AppImageUrl", "/img/head311.png");
		member.addProperty("UnitID", "S1");
		member.addProperty("VipCardID", "C311");

		MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
		// The summary loads asynchronously; once the name appears, the other fields are read
		// without waiting.
		AppTestSupport.await(() -> "王五".equals(text(mine, R.id.mine_text_vip_name)));
		assertEquals("金卡", text(mine, R.id.mine_text_card_type));
		// ReturnAmount 1234.5 is shown with a currency sign, digit grouping and two decimals:
		// ￥1,234.50.
		assertEquals("￥1,234.50", text(mine, R.id.mine_text_return_amount));
		// the two coupons every new member gets
		assertEquals("2张", text(mine, R.id.mine_text_coupon_count));
		// hasFamilyAddress 1 reads as filled; the member row stays unfilled because no family
		// member was added.
		assertEquals("已填写", text(mine, R.id.mine_text_address));
		assertEquals("未填写", text(mine, R.id.mine_text_member));

		Intent person = open(mine, R.id.mine_img_head, PersonInfoAty.class);
		// The relative AppImageUrl is prefixed with root_url before it is handed on.
		assertEquals(Configuration.getProperty("root_url") + "/img/head311.png", person.getStringExtra("imgHead"));
		open(mine, R.id.mine_rl_coupon, CouponAty.class);
		assertEquals("S1", open(mine, R.id.mine_text_order, OrderAty.class).getStringExtra("unitId"));
		assertEquals("S1", open(mine, R.id.mine_text_mall_order, MallOrderAty.class).getStringExtra("unitId"));
		// The default is true, so the extra must be present and false for this to pass.
		assertFalse(open(mine, R.id.mine_rl_home_address, HomeAddressAty.class).getBooleanExtra("GoCard", true));
		assertEquals("C311", open(mine, R.id.mine_rl_home_member, HomeMemberAty.class).getStringExtra("VipCardID"));
		open(mine, R.id.mine_text_more, MoreAty.class);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns the intent of the screen it started, which must be of the class. */
	static Intent open(Activity activity, int id, Class<?> screen) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so successive calls
		// each see the screen just opened; it is null if the click started nothing.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
