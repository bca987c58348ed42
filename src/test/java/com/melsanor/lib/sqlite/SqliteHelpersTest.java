package com.melsanor.lib.sqlite;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tables from bean classes: by reflection (SqliteHelper) and through ORMLite (DataHelperLib). */
@RunWith(RobolectricTestRunner.class)
public class SqliteHelpersTest {

	/** A row whose id is its first field, not its last. */
	public static class Note {
		int database_id;
		String title;
		String body;
	}

	private final Context app = RuntimeEnvironment.getApplication();

	@SuppressWarnings("unchecked")
	@Test
	public void sqliteHelperKeepsRowsWhoseIdIsNotTheLastField() throws Exception {
		SqlHelperInterface<Note> notes = (SqlHelperInterface<Note>) SqliteHelper.getSqlHelper(app, Note.class);
		Note note = new Note();
		note.title = "取件";
		note.body = "周五上午";
		notes.addData(note);

		Note back = notes.findData("title", "取件").get(0);
		assertEquals("周五上午", back.body);
		back.body = "周六下午";
		notes.updateData(back);
		assertEquals("周六下午", notes.findData("database_id", back.database_id).get(0).body);
		notes.close();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void dataHelperLibKeepsBeansThroughOrmLite() throws Exception {
		SqlHelperInterface<SqliteBean> beans = (SqlHelperInterface<SqliteBean>) DataHelperLib.getDataHelper(app, SqliteBean.class);
		SqliteBean bean = new SqliteBean();
		bean.setUsername("lulu");
		bean.setPassword("111");
		beans.addData(bean);

		SqliteBean back = beans.findData("username", "lulu").get(0);
		back.setPassword("222");
		beans.updateData(back);
		assertEquals("222", beans.findAllData().get(0).getPassword());
		beans.deleteData("username", "lulu");
		assertEquals(0, beans.size());
		OpenHelperManager.releaseHelper();
	}
}
