/*
 * Starts three demo activities of the UI library under Robolectric and checks what each one leaves
 * behind. The SQLite demo leaves its log of inserts, queries, an update and a delete on screen.
 * The photo wall demo leaves its row layout and a preview dialog, and the WeChat demo leaves the
 * text share it recorded. The photo wall test also builds a small wall of its own to check bitmap
 * photos and the click listener.
 */
package com.melsanor.lib.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartezo.xiyike.AppTestSupport;
import com.melsanor.lib.ui.R;
import com.melsanor.lib.ui.widget.PhotoWall;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The library's examples, started as activities. */
@RunWith(RobolectricTestRunner.class)
public class LibDemosTest {

	@Test
	public void sqliteDemoStoresRowsAndReadsThemBack() {
		SqliteUseDemoActivity demo = Robolectric.buildActivity(SqliteUseDemoActivity.class).setup().get();
		// The screen should read: four inserts, a total of 4, one conditional match, jojo updated
		// to bbbb, and 3 rows after the delete.
		assertEquals("添加数据。。。\n添加数据。。。\n添加数据。。。\n添加数据。。。\n总条数：4条\n按条件查询到：1条\n"
				+ "原数据：jojo\n修改后数据：bbbb\n删除后数据总数：3条\n",
				AppTestSupport.screenText(demo.findViewById(R.id.sqlite_layout)));
	}

	@Test
	public void photoWallDemoLaysElevenPhotosInRowsOfThreeAndPreviewsOne() {
		PhotoWallUseDemoActivity demo = Robolectric.buildActivity(PhotoWallUseDemoActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) ((PhotoWall) demo.findViewById(R.id.meet_photowall)).getChildAt(0);
		// Eleven photos in rows of three need four rows, so the last row holds 11 − 9 = 2 photos.
		assertEquals(4, rows.getChildCount());
		ViewGroup last = (ViewGroup) rows.getChildAt(3);
		assertEquals(3, last.getChildCount());
		// The last row still has three cells, and the unused third one is INVISIBLE.
		assertEquals(View.INVISIBLE, last.getChildAt(2).getVisibility());

		// With no listener set, clicking a photo opens a preview AlertDialog whose positive button
		// reads Cancel.
		last.getChildAt(1).performClick();
		AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(preview.isShowing());
		assertEquals("Cancel", preview.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// a drawn photo is previewed too; with a listener each photo gives its place
		PhotoWall wall = new PhotoWall(demo);
		wall.init(2, 3, 5, 5);
		wall.addPhoto("", "http://www.photos.example/a.png", "http://www.photos.example/a.png", 0);
		// The trailing 0 and 1 are the positions that the listener reports below for these two
		// photos.
		wall.addPhoto(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 1);
		ViewGroup photos = (ViewGroup) ((ViewGroup) wall.getChildAt(0)).getChildAt(0);
		photos.getChildAt(1).performClick();
		// A different dialog from the earlier preview is showing, this one for the bitmap photo.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != preview && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		int[] place = { -1 };
		// With a listener set, each click reports the photo's position: 1 for the bitmap and 0 for
		// the URL photo.
		wall.setOnPhotoClickListener((v, position) -> place[0] = position);
		photos.getChildAt(1).performClick();
		assertEquals(1, place[0]);
		photos.getChildAt(0).performClick();
		assertEquals(0, place[0]);
	}

	@Test
	public void weixinDemoSharesTheTypedText() {
		// SENT_REQS is static and collects every request sent, so it is emptied before the demo
		// starts.
		WXAPIFactory.SENT_REQS.clear();
		WeixinUseDemoActivity demo = Robolectric.buildActivity(WeixinUseDemoActivity.class).setup().get();
		((EditText) demo.findViewById(R.id.edit_text)).setText("洗衣客真方便");
		demo.findViewById(R.id.button).performClick();

		assertEquals(1, WXAPIFactory.SENT_REQS.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQS.get(0);
		// The demo sends one request with scene 0 and the title iAlumin. The typed text travels
		// inside a WXTextObject.
		assertEquals(0, req.scene);
		assertEquals("iAlumin", req.message.title);
		assertEquals("洗衣客真方便", ((WXTextObject) req.message.mediaObject).text);
	}
}
