/*
 * Checks AddFamilyMemberAty against the backend for a member logged in through AppTestSupport.
 * fill drives the form by clicking each field and answering the dialog it opens, in the order sex
 * then birthday. A successful add is read from the backend's family member list once the screen
 * finishes; a refused one is read from the latest toast by toastAfterAdd, with the screen left
 * open.
 */
package com.gartezo.xiyike.ui;

import static com.gartezo.xiyike.AppTestSupport.await;
import static com.gartezo.xiyike.AppTestSupport.backend;
import static com.gartezo.xiyike.AppTestSupport.loggedInMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Cards;

/** Adding a family member: call name, gender and the birthday picked in the date dialog. */
@RunWith(RobolectricTestRunner.class)
public class AddFamilyMemberAtyTest {

	/** Types the call name, picks the sex (0 男, 1 女) in its dialog and the birthday in the date dialog. */
	static void fill(AddFamilyMemberAty aty, String call, int sex, int year, int month, int day) {
		((EditText) aty.findViewById(R.id.add_family_member_text_name)).setText(call);
		aty.findViewById(R.id.add_family_member_text_sex).performClick();
		// clickOnItem takes the item's index, so 1 picks the second entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sex);
		aty.findViewById(R.id.add_family_member_text_birth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March, as the 1960-03-08 text checked
		// below shows.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the dialog's button posted before the form is read.
		ShadowLooper.idleMainLooper();
	}

	private static String toastAfterAdd(AddFamilyMemberAty aty) {
		aty.findViewById(R.id.add_family_member_btn).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aMemberIsAddedWithTheBirthdayPicked() {
		JsonObject member = loggedInMember("13600060041");
		AddFamilyMemberAty aty = Robolectric.buildActivity(AddFamilyMemberAty.class).setup().get();
		fill(aty, "妈妈", 1, 1960, 2, 8);
		assertEquals("1960-03-08", ((TextView) aty.findViewById(R.id.add_family_member_text_birth)).getText().toString());

		aty.findViewById(R.id.add_family_member_btn).performClick();
		// The add goes out as a request, so finishing is awaited rather than checked at once.
		await(aty::isFinishing);
		JsonObject added = Cards.familyMembers(backend(), member.get("VipID").getAsString()).get(0).getAsJsonObject();
		// The sex picked as index 1 is stored by the backend as FA.
		assertEquals("妈妈 FA 1960-03-08", added.get("FamilyCall").getAsString() + " " + added.get("Gender").getAsString()
				+ " " + added.get("Birthday").getAsString());
	}

	@Test
	public void anEmptyNameOrBirthdayIsRefused() {
		loggedInMember("13600060042");
		AddFamilyMemberAty aty = Robolectric.buildActivity(AddFamilyMemberAty.class).setup().get();
		// With both fields empty the name is checked first; once a name is typed, the birthday
		// check speaks next.
		assertEquals("请输入家庭成员称呼", toastAfterAdd(aty));
		((EditText) aty.findViewById(R.id.add_family_member_text_name)).setText("爸爸");
		assertEquals("请输入家庭成员生日", toastAfterAdd(aty));
		assertFalse(aty.isFinishing());
	}
}
