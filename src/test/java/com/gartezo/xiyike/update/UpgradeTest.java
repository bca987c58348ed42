/*
 * Tests the upgrade prompt HomeAty shows at start and the UpdateApkHelper check, both answered by
 * AppTestSupport.backend(), whose "upgrade" object the tests edit in place. setUp sets the "first"
 * preference to true and runs paused AsyncTasks inline, so each test walks straight through the
 * background steps. tearDown writes back version 1.0, code 1 and IsSkip 1, so the next test sees
 * no newer version. The download tests plant a zero-filled file at the apk's path and then check
 * two things. The installer intent must point at a file whose first byte is 'P', as zip archives
 * such as an apk begin, not at the planted zeros.
 */
package com.gartezo.xiyike.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import cn.solnoro.android.api.util.UpdateApkHelper;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.ui.HomeAty;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The app-upgrade check that the app starts with, and the version.xml helper, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/**
	 * This object is the backend's own "upgrade" data. Changes made through it shape what the
	 * server answers until tearDown writes the defaults back.
	 */
	private JsonObject setting;

	@Before
	public void setUp() {
		setting = AppTestSupport.backend().data.getAsJsonObject("upgrade");
		PreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "first", true);
		// Runnable::run makes each paused AsyncTask run on the thread that executes it, with no
		// separate executor to drain.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// These values must not be newer than the installed app, or noNewerVersionShowsNothing
		// would see a prompt. They restore what the other tests expect.
		setting.addProperty("VersionNo", "1.0");
		setting.addProperty("VersionCode", 1);
		setting.addProperty("IsSkip", 1);
	}

	@Test
	public void noNewerVersionShowsNothing() {
		Robolectric.buildActivity(HomeAty.class).setup();
		// Idling the main looper lets the start-up check finish. A null latest dialog then means
		// no prompt was built at all.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionIsDownloadedLoggedAndHandedToTheInstaller() throws IOException {
		// Only VersionNo changes and VersionCode stays 1, yet HomeAty prompts, so its check reacts
		// to the version name.
		setting.addProperty("VersionNo", "1.1");
		// The leftover sits at exactly the path the download writes, xiyike/1.1/xiyike.apk, and
		// has exactly the apk's size.
		leftOver("xiyike/1.1/xiyike.apk");
		// The stored userId comes back below as the download log's VipId.
		PreferencesUtil.put(RuntimeEnvironment.getApplication(), "userId", "V-upgrade");
		HomeAty home = Robolectric.buildActivity(HomeAty.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示,有新版本:1.1", shadowOf(dialog).getTitle());
		assertEquals("修复已知问题\n提升下单速度", shadowOf(dialog).getMessage());
		// With IsSkip at tearDown's default of 1, the prompt keeps a visible cancel button;
		// compare the GONE button when IsSkip is 0.
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download finishes later, so the test polls with peek, which leaves the intent queued
		// for the get on the next line.
		AppTestSupport.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath(), apk.getPath().endsWith("/xiyike/1.1/xiyike.apk"));
		// 200 × 1024 = 204800 bytes, the same size as the planted file. Only the leading 'P' tells
		// the server's apk apart from the zeros.
		assertEquals(200 * 1024, apk.length());
		assertEquals('P', Files.readAllBytes(apk.toPath())[0]);

		JsonArray log = AppTestSupport.backend().data.getAsJsonArray("downloads");
		// The backend appends each download to "downloads", so the last entry belongs to this
		// test. It records the version, the stored userId and the apk's URL.
		JsonObject last = log.get(log.size() - 1).getAsJsonObject();
		assertEquals("1.1", last.get("Version").getAsString());
		assertEquals("V-upgrade", last.get("VipId").getAsString());
		assertTrue(last.get("DownloadURL").getAsString().endsWith("/download/xiyike.apk"));
	}

	@Test
	public void aVersionThatCannotBeSkippedHasNoCancel() {
		setting.addProperty("VersionNo", "2.0");
		setting.addProperty("IsSkip", 0);
		Robolectric.buildActivity(HomeAty.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// IsSkip 0 keeps the negative button in the dialog but sets it to GONE.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void updateApkHelperComparesVersionXmlAndDownloads() throws IOException {
		// root_url is the base that the backend answers on. Both version.xml and the apk are
		// fetched from under it.
		String root = Configuration.getProperty("root_url");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Mounted external storage gives the helper somewhere to write the downloaded apk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// no server: said when asked
		new UpdateApkHelper(root + "/none.xml", root + "/download/xiyike.apk", "xiyike", "xiyike.apk", 1, "").check(activity, true);
		AppTestSupport.await(() -> "无法连接版本服务器".equals(ShadowToast.getTextOfLatestToast()));
		// the same version code: nothing to do
		new UpdateApkHelper(root + "/version.xml", root + "/download/xiyike.apk", "xiyike", "xiyike.apk", 1, "").check(activity, true);
		// The helper is given code 1, and version.xml also says 1, so nothing is newer and a toast
		// answers.
		AppTestSupport.await(() -> "已是最新版本，无需更新".equals(ShadowToast.getTextOfLatestToast()));

		setting.addProperty("VersionNo", "1.2");
		setting.addProperty("VersionCode", 2);
		// The first two checks passed true and each answered with a toast. This one passes false
		// and, with code 2 above the helper's 1, answers with a dialog.
		new UpdateApkHelper(root + "/version.xml", root + "/download/xiyike.apk", "xiyike", "xiyike.apk", 1, "").check(activity, false);
		AppTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本,是否升级？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The helper saves to xiyike/<version>-xiyike.apk, here xiyike/1.2-xiyike.apk, not
		// HomeAty's xiyike/1.1/xiyike.apk. The leftover is planted after the dialog shows and
		// before confirming starts the download.
		leftOver("xiyike/1.2-xiyike.apk");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		File apk = new File(shadowOf(activity).getNextStartedActivity().getData().getPath());
		assertTrue(apk.getPath(), apk.getPath().endsWith("/xiyike/1.2-xiyike.apk"));
		assertEquals(200 * 1024, apk.length());
		assertEquals('P', Files.readAllBytes(apk.toPath())[0]);
	}

	/** A file of the apk's size left at the download's path from before: the installer gets the server's apk, not it. */
	private static void leftOver(String path) throws IOException {
		// The path resolves under external storage, the same root that both download paths are
		// checked against.
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// mkdirs creates the version folder when needed. Its result is not checked, since the
		// folder may already exist from an earlier test.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[200 * 1024]);
	}
}
