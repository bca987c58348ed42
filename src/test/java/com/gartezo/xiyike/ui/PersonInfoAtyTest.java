/*
 * Opens the profile screen several times for one member. Each open() waits for the latest dialog
 * to close, edits go through the screen's pickers and text fields, and save() waits for the screen
 * to finish, so the next open reads back what was saved. The avatar test goes from the profile
 * head to the upload screen, answers its picker with a temporary file, and downloads the image
 * again from the URL the member ends up with. The last test reaches the profile from a booking
 * screen and checks that backing out finishes both screens.
 */
package com.gartezo.xiyike.ui;

import static com.gartezo.xiyike.ui.MineAtyTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.Configuration;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile: saved through SetVipConnection and shown again from GetMemberInfo; the avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoAtyTest {

	@Test
	public void savesTheProfileAndTheChosenIdTypeWithoutTouchingTheGender() {
		JsonObject member = AppTestSupport.loggedInMember("13800000321");
		// 没有姓名时只填姓名和性别
		PersonInfoAty info = open();
		// With no name saved yet, the identity row is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.person_rl_id).getVisibility());
		((EditText) info.findViewById(R.id.person_edit_vipname)).setText("李四");
		// Picks item 1 of the gender dialog, which the field below then shows.
		choose(info, R.id.person_text_select_sex, "请选择性别", 1);
		assertEquals("女", text(info, R.id.person_text_select_sex));
		save(info);

		// 证件类型、号码、生日；选证件类型不改性别
		info = open();
		// Picks item 0 of the certificate dialog; this must leave the gender field as it was.
		choose(info, R.id.person_rl_id, "请选择证件类型", 0);
		assertEquals("身份证", text(info, R.id.person_text_card));
		assertEquals("女", text(info, R.id.person_text_select_sex));
		((EditText) info.findViewById(R.id.person_edit_carno)).setText("320102199005200011");
		info.findViewById(R.id.person_text_select_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 4 means May and the field shows 1990-5-20.
		date.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's callback is posted, so the looper is idled before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-5-20", text(info, R.id.person_text_select_birthday));
		save(info);
		assertEquals("身份证", member.get("CertificateType").getAsString());
		// The gender picked as item 1 is stored as 2.
		assertEquals(2, member.get("Gender").getAsInt());

		info = open();
		assertEquals("李四", text(info, R.id.person_edit_vipname));
		assertEquals("身份证", text(info, R.id.person_text_card));
		assertEquals("320102199005200011", text(info, R.id.person_edit_carno));
		assertEquals("女", text(info, R.id.person_text_select_sex));
		assertEquals("1990-5-20", text(info, R.id.person_text_select_birthday));
		// Once the profile is filled in, reopening it shows no save button.
		assertEquals(View.GONE, info.findViewById(R.id.person_btn_save).getVisibility());
	}

	@Test
	public void theAvatarUploadsAPictureThatBecomesTheMembersAppImageUrl() throws Exception {
		JsonObject member = AppTestSupport.loggedInMember("13800000322");
		// Taps the profile head and returns the intent that starts UpLoadPhotoAty.
		Intent upload = MineAtyTest.open(open(), R.id.person_img_head, UpLoadPhotoAty.class);
		UpLoadPhotoAty photo = Robolectric.buildActivity(UpLoadPhotoAty.class, upload).setup().get();
		photo.findViewById(R.id.upload_photo_btn_choose).performClick();
		Intent pick = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// its Base64 text holds "+", which the body carries as "%2b"
		byte[] picture = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xfb, (byte) 0xef, (byte) 0xbe, 0, 1 };
		// The picked picture is a real file, so the upload reads exactly these bytes.
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), picture);
		// Answers the picker as a gallery would, with the file's Uri.
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		photo.findViewById(R.id.upload_photo_btn_commit).performClick();
		AppTestSupport.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(photo.isFinishing());
		// AppImageUrl is relative to root_url; downloading it must give back the bytes written
		// above, byte for byte.
		try (InputStream in = new URL(Configuration.getProperty("root_url") + member.get("AppImageUrl").getAsString())
				.openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
	}

	@Test
	public void leavingTheProfileOfAMemberWithNoAvatarClosesTheBookingThatSentThere() {
		// A member set up by BookingAtyTest with an address and with VipRealName blanked; the
		// booking screen is expected to start another activity on its own.
		BookingAtyTest.memberWithAddress("13800000323").addProperty("VipRealName", "");
		BookingAty booking = Robolectric.buildActivity(BookingAty.class).setup().get();
		// Waits until the booking has started its next screen, which is then built from that very
		// intent.
		AppTestSupport.await(() -> shadowOf(booking).peekNextStartedActivity() != null);
		PersonInfoAty info = Robolectric.buildActivity(PersonInfoAty.class,
				shadowOf(booking).getNextStartedActivity()).setup().get();
		AppTestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Backing out of the profile reached this way finishes the booking as well.
		info.findViewById(R.id.head_img_left_back).performClick();
		assertTrue(info.isFinishing());
		assertTrue(booking.isFinishing());
	}

	private static PersonInfoAty open() {
		PersonInfoAty info = Robolectric.buildActivity(PersonInfoAty.class).setup().get();
		// Waits for the latest dialog to close before the fields are used.
		AppTestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return info;
	}

	private static void choose(Activity activity, int id, String title, int item) {
		activity.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title shows which picker the click opened.
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(item);
	}

	private static void save(PersonInfoAty info) {
		info.findViewById(R.id.person_btn_save).performClick();
		// The screen finishes once the save has gone through.
		AppTestSupport.await(info::isFinishing);
	}
}
