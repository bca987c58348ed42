/*
 * Walks from MineAty to the family member list, then adds members through AddFamilyMemberAty and
 * reads the list back row by row. Each add pauses the list, fills and submits the form, and
 * resumes the list before its rows are read again.
 */
package com.gartezo.xiyike.ui;

import static com.gartezo.xiyike.AppTestSupport.await;
import static com.gartezo.xiyike.AppTestSupport.loggedInMember;
import static com.gartezo.xiyike.AppTestSupport.screenText;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.gartezo.xiyike.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Family members: 我的 → 家庭成员 lists the members under the card, and its add entry adds one. */
@RunWith(RobolectricTestRunner.class)
public class HomeMemberAtyTest {

	@Test
	public void membersAddedFromTheListAreListed() {
		JsonObject member = loggedInMember("13600060051");
		// A card id on the member is what MineAty passes on to the member list as VipCardID.
		member.addProperty("VipCardID", "C051");
		MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
		ActivityController<HomeMemberAty> list = Robolectric.buildActivity(HomeMemberAty.class,
				MineAtyTest.open(mine, R.id.mine_rl_home_member, HomeMemberAty.class)).setup();
		// The list loads behind a dialog; once the dialog closes, the member has no rows yet.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", rows(list.get()));

		add(list, "", 0, 1990);
		assertEquals("请输入家庭成员称呼", ShadowToast.getTextOfLatestToast());
		add(list, "爸爸", 0, 1958);
		add(list, "女儿", 1, 2015);
		// Each row renders three lines (name, sex and birthday), so two members give six; split
		// drops the trailing empty piece. The month argument 4 appears as 05, so the form counts
		// months from 0.
		await(() -> rows(list.get()).split("\n").length == 6);
		assertEquals("爸爸\n男\n1958-05-20\n女儿\n女\n2015-05-20\n", rows(list.get()));
	}

	/** Opens the add form from the list, fills it in and adds; the list comes back to the front. */
	private static void add(ActivityController<HomeMemberAty> list, String call, int sex, int year) {
		MineAtyTest.open(list.get(), R.id.head_text_right_more, AddFamilyMemberAty.class);
		// The list goes through pause and resume, as when the form covers it and then closes.
		list.pause();
		AddFamilyMemberAty aty = Robolectric.buildActivity(AddFamilyMemberAty.class).setup().get();
		AddFamilyMemberAtyTest.fill(aty, call, sex, year, 4, 20);
		aty.findViewById(R.id.add_family_member_btn).performClick();
		ShadowLooper.idleMainLooper();
		// An empty name is refused with a toast and the form stays open, so only a named member is
		// awaited.
		if (!call.isEmpty()) {
			await(aty::isFinishing);
		}
		list.resume();
	}

	/**
	 * Joins the screen text of every adapter row, each row view built fresh from the adapter.
	 */
	private static String rows(HomeMemberAty aty) {
		ListView listView = (ListView) aty.findViewById(R.id.home_member_listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			sb.append(screenText(listView.getAdapter().getView(i, null, listView)));
		}
		return sb.toString();
	}
}
