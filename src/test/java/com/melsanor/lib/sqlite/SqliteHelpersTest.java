/*
 * Round-trips beans through two table helpers that both answer to SqlHelperInterface: the
 * reflection-based one from SqliteHelper.getSqlHelper and the ORMLite-based one from
 * DataHelperLib.getDataHelper. Each test gets a helper for a bean class from the application
 * context, adds rows, reads them back by a column name and a value, updates or deletes them, and
 * closes every helper it opened. The second test also expects an insert of a bean with an extra
 * field to throw, and then checks that a later insert still succeeds.
 */
package com.melsanor.lib.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.j256.ormlite.field.DatabaseField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tables from bean classes: by reflection (SqliteHelper) and through ORMLite (DataHelperLib). */
@RunWith(RobolectricTestRunner.class)
public class SqliteHelpersTest {

	/** A row whose id is its first field, not its last. */
	public static class Note {
		/**
		 * The id is declared first here; the first test reads it back from findData and then looks
		 * the row up by it, so the helper must fill it whatever its place among the fields.
		 */
		int database_id;
		String title;
		String body;
	}

	/** The same row after it gained a field, its table made before it. */
	public static class Newer {
		public static class Note {
			int database_id;
			String title;
			String body;
			/**
			 * The one field the older Note lacks; inserting this bean is expected to throw
			 * SQLiteException because the table has no such column.
			 */
			String place;
		}
	}

	/** A second bean kept through ORMLite. */
	public static class Pickup {
		/**
		 * ORMLite assigns this id on insert, so the test never sets it.
		 */
		@DatabaseField(generatedId = true)
		int id;
		@DatabaseField
		String address;
	}

	private final Context app = RuntimeEnvironment.getApplication();

	@SuppressWarnings("unchecked")
	@Test
	public void sqliteHelperKeepsRowsWhoseIdIsNotTheLastField() throws Exception {
		// getSqlHelper is not typed by the bean class, hence the cast and the unchecked warning
		// suppressed above.
		SqlHelperInterface<Note> notes = (SqlHelperInterface<Note>) SqliteHelper.getSqlHelper(app, Note.class);
		Note note = new Note();
		note.title = "取件";
		note.body = "周五上午";
		notes.addData(note);

		// findData takes a column name and a value and returns a list; get(0) assumes at least one
		// match.
		Note back = notes.findData("title", "取件").get(0);
		assertEquals("周五上午", back.body);
		back.body = "周六下午";
		notes.updateData(back);
		// Looking the row up by the id read back shows that updateData wrote to that same row.
		assertEquals("周六下午", notes.findData("database_id", back.database_id).get(0).body);
		notes.close();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aFailedInsertLeavesTheDatabaseWritable() throws Exception {
		SqlHelperInterface<Note> notes = (SqlHelperInterface<Note>) SqliteHelper.getSqlHelper(app, Note.class);
		SqlHelperInterface<Newer.Note> newer = (SqlHelperInterface<Newer.Note>) SqliteHelper.getSqlHelper(app, Newer.Note.class);
		try {
			// A new Newer.Note has every field null, but the place column alone is enough to make
			// the insert fail.
			newer.addData(new Newer.Note());
			fail("the table has no column place");
		} catch (SQLiteException expected) {
		}
		Note note = new Note();
		note.title = "送回";
		notes.addData(note);
		// A count of exactly one shows that the failed insert left no row and that the later
		// insert went through.
		assertEquals(1, notes.size());
		newer.close();
		notes.close();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void dataHelperLibKeepsBeansThroughOrmLite() throws Exception {
		SqlHelperInterface<SqliteBean> beans = (SqlHelperInterface<SqliteBean>) DataHelperLib.getDataHelper(app, SqliteBean.class);
		SqlHelperInterface<Pickup> pickups = (SqlHelperInterface<Pickup>) DataHelperLib.getDataHelper(app, Pickup.class);
		SqliteBean bean = new SqliteBean();
		bean.setUsername("lulu");
		bean.setPassword("111");
		beans.addData(bean);

		SqliteBean back = beans.findData("username", "lulu").get(0);
		back.setPassword("222");
		beans.updateData(back);
		assertEquals("222", beans.findAllData().get(0).getPassword());
		// deleteData removes by column and value, here the only row, so the size drops to zero.
		beans.deleteData("username", "lulu");
		assertEquals(0, beans.size());
		Pickup pickup = new Pickup();
		pickup.address = "中山路18号";
		// Pickup has no setters; the helper reads and fills the annotated fields directly.
		pickups.addData(pickup);
		assertEquals("中山路18号", pickups.findAllData().get(0).address);
		beans.close();
		pickups.close();
	}
}
