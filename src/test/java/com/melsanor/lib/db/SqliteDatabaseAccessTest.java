/*
 * Exercises SqliteDatabaseAccess through anonymous subclasses that build their tables in
 * createDatabase. The first test adds a trigger that fills each row's id before the insert and
 * records the table, row id and item after it. It then reads the rows back as a number, as string
 * arrays and as an Order filled by ObjectQuery. The second test inserts, inside a transaction, a
 * line whose deferred foreign key names no order, and expects the failure at endTransaction, where
 * the commit happens.
 */
package com.melsanor.lib.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.melsanor.lib.db.query.ObjectQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The raw SQLite layer: tables made by a subclass, triggers around inserts, rows through the query handlers. */
@RunWith(RobolectricTestRunner.class)
public class SqliteDatabaseAccessTest {

	/**
	 * The field names and types match the orders columns, so a select * row fills id, item and
	 * count, with count as an Integer.
	 */
	public static class Order {
		String id;
		String item;
		Integer count;
	}

	@Test
	public void insertsRunTheTriggersAndRowsComeBackThroughTheHandlers() {
		final List<String> fired = new ArrayList<>();
		final SqliteDatabaseAccess db = new SqliteDatabaseAccess(RuntimeEnvironment.getApplication(), "orders.db", 1) {
			@Override
			public void createDatabase(SQLiteDatabase d, int dbver) {
				SqliteUtils.createTableIfNoExists(d, "orders", new String[] { "id TEXT PRIMARY KEY", "item TEXT", "count INTEGER" });
			}
		};
		db.addTrigger(new DatabaseTrigger() {
			// beforeInsert writes into the same ContentValues that insert then stores, so each row
			// gets an id the caller never set.
			public void beforeInsert(DatabaseAccess d, String tname, ContentValues values) {
				values.put("id", d.newUniqueID());
			}
			public void afterInsert(DatabaseAccess d, String tname, ContentValues values, long iid) {
				// iid is the rowid the insert returns: 1 and then 2 for the first two rows of a
				// new table.
				fired.add(tname + " " + iid + " " + values.getAsString("item"));
			}
			public void beforeUpdate(DatabaseAccess d, String tname, ContentValues values) {
			}
			public void afterUpdate(DatabaseAccess d, String tname, ContentValues values, int updated) {
			}
		});
		for (String[] row : new String[][] { { "衬衫", "2" }, { "大衣", "1" } }) {
			ContentValues cv = new ContentValues();
			cv.put("item", row[0]);
			cv.put("count", Integer.valueOf(row[1]));
			db.insert("orders", cv);
		}

		// Both after-insert calls ran, in insert order: rowid 1 for 衬衫, then rowid 2 for 大衣.
		assertEquals(Arrays.asList("orders 1 衬衫", "orders 2 大衣"), fired);
		assertEquals(2, db.queryNumber("select count(*) from orders"));
		// No row matches 帽子, and queryNumber answers 0 for that empty result.
		assertEquals(0, db.queryNumber("select count from orders where item = ?", "帽子"));
		// Ordering by count puts 大衣 (1) before 衬衫 (2). Each row comes back as its columns as
		// strings, count included.
		List<String[]> rows = db.queryStringsList("select item, count from orders order by count");
		assertArrayEquals(new String[] { "大衣", "1" }, rows.get(0));
		assertArrayEquals(new String[] { "衬衫", "2" }, db.queryStrings("select item, count from orders where item = ?", "衬衫"));
		Order order = (Order) db.queryObject("select * from orders where item = ?", new ObjectQuery(Order.class), "衬衫");
		assertEquals(Integer.valueOf(2), order.count);
		// The id is the value the trigger generated; the test expects it to be 36 characters long.
		assertEquals(36, order.id.length());
	}

	@Test
	public void aTransactionThatCannotCommitTellsTheCaller() {
		SqliteDatabaseAccess db = new SqliteDatabaseAccess(RuntimeEnvironment.getApplication(), "lines.db", 1) {
			@Override
			public void onConfigure(SQLiteDatabase d) {
				// SQLite leaves foreign key checks off unless they are turned on per connection.
				// Without this the insert and the commit below would both succeed.
				d.setForeignKeyConstraintsEnabled(true);
			}
			@Override
			public void createDatabase(SQLiteDatabase d, int dbver) {
				SqliteUtils.createTableIfNoExists(d, "orders", new String[] { "id TEXT PRIMARY KEY" });
				// DEFERRABLE INITIALLY DEFERRED moves the check to commit time. The insert
				// therefore succeeds, and the missing order only shows up in endTransaction.
				SqliteUtils.createTableIfNoExists(d, "lines", new String[] { "order_id TEXT REFERENCES orders(id) DEFERRABLE INITIALLY DEFERRED", "item TEXT" });
			}
		};
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("order_id", "no such order");
		cv.put("item", "衬衫");
		db.insert("lines", cv);
		// Marking the transaction successful makes endTransaction try to commit. The deferred
		// check then throws SQLiteConstraintException from that call.
		db.setTransactionSuccessful();
		try {
			db.endTransaction();
			fail("the line's order is missing: the commit fails");
		} catch (SQLiteConstraintException expected) {
		}
	}
}
