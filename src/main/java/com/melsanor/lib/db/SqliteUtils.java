/*
 * Static helpers over a given SQLiteDatabase. Writes first wait while other threads hold the lock.
 * Queries open a raw cursor, pass rows to a QueryResultHandler and close the cursor in finally.
 * DDL statements are built by string formatting. Also converts byte arrays to hex and blob
 * literals, and UUIDs to and from 16-byte arrays.
 */
package com.melsanor.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sqlite Helper Functions
 */
public class SqliteUtils {
	private static final Logger LOG = LoggerFactory.getLogger(SqliteUtils.class);
	
	public static long insert(SQLiteDatabase db, String tableName, ContentValues values) {
		// Polls every 50 ms with no timeout while another thread holds the lock; an interrupt is
		// printed and polling continues.
		while (true) {
		    boolean isdblock = db.isDbLockedByOtherThreads();
			if (isdblock) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else {
				break;
			}
		}
		// insertOrThrow throws SQLException on failure instead of returning -1, which is why
		// insertQuitely wraps insert.
		return db.insertOrThrow(tableName, null, values);
	}
	
	public static int update(SQLiteDatabase db, String tableName, ContentValues values, String whereClause, String... whereArgs) {
		// Same lock wait as insert before the update runs.
		while (true) {
		    boolean isdblock = db.isDbLockedByOtherThreads();
			if (isdblock) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else {
				break;
			}
		}
		return db.update(tableName, values, whereClause, whereArgs);
	}
	
	public static int delete(SQLiteDatabase db, String tableName, String whereClause, String... whereArgs) {
		// Same lock wait as insert before the delete runs.
		while (true) {
		    boolean isdblock = db.isDbLockedByOtherThreads();
			if (isdblock) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else {
				break;
			}
		}
		return db.delete(tableName, whereClause, whereArgs);
	}
	
	public static void execSQL(SQLiteDatabase db, String sql) {
		LOG.debug("[DB OPERATION] Exec SQL \"{}\"", sql);
		db.execSQL(sql);
	}
	
	public static Cursor query(SQLiteDatabase db, String sql, String ... args) {
		_log_query(sql);
		return db.rawQuery(sql, args);
	}
	
	public static <T> T queryObject(SQLiteDatabase db, String sql, QueryResultHandler<T> objq, String ...args) {
		_log_query(sql);
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			// On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast
			// marks "no rows" and null is returned; otherwise only the first row goes to objq.
			c.moveToFirst();
			return c.isAfterLast() ? null : objq.handle(c, c.getColumnCount());
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public static <T> List<T> queryList(SQLiteDatabase db, String sql, QueryResultHandler<T> objq, String ...args) {
		_log_query(sql);
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			int n = c.getColumnCount();
			c.moveToFirst();
			List<T> results = new ArrayList<T>();
			while (!c.isAfterLast()) {
				// The loop advances the cursor after each handle call, so a handler that moves the
				// cursor would skip rows.
				results.add(objq.handle(c, n));
				c.moveToNext();
			}
			return results;
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public static <T> int getTotalCount(SQLiteDatabase db, String sql, QueryResultHandler<T> objq, String ... args) {
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			int n = c.getColumnCount();
			c.moveToFirst();
			// No empty-result check and no query logging; the handler's first-row result is cast
			// to Integer, so any other type throws ClassCastException.
			return (Integer)objq.handle(c, n);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/** 执行查询，并将结果交给处理者处理。
	 *  rh.handle() 不能从DB中查询结果，因为在此期间这个cursor对象会占用用户的数据库指针（在Android系统中，数据库对象是单例的）。
	 *  */
	public static void queryWithHandler(SQLiteDatabase db, String sql, QueryResultHandler<Void> rh, String ... args) {
		_log_query(sql);
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			int n = c.getColumnCount();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// The handler's Void result is ignored; the cursor stays open until every row is
				// handled.
				rh.handle(c, n);
				c.moveToNext();
			}
		}
		finally{
			LOG.debug("Close cursor after RowHandler");
			if (c != null) {
				c.close();
			}
		}
	}
	
	public static void createTableIfNoExists(SQLiteDatabase db, String tname, String[] sqldefs) {
		LOG.debug("[DB OPERATION] Creating table {} ...", tname);
		// Definitions are joined with commas: name t with {"id INTEGER","n TEXT"} gives CREATE
		// TABLE IF NOT EXISTS t(id INTEGER,n TEXT); the name is inserted as given.
		String sql = String.format("CREATE TABLE IF NOT EXISTS %s(%s)", tname, StringUtils.join(sqldefs, ","));
		SqliteUtils._log_sql(sql);
		db.execSQL(sql);
	}
	
	public static void dropTableIfExists(SQLiteDatabase db, String tableName) {
		LOG.debug("[DB OPERATION] Droping Table {} ...", tableName);
		String sql = String.format("DROP TABLE IF EXISTS %s", tableName);
		_log_sql(sql);
		db.execSQL(sql);
	}
	
	public static final String newID() {
		// A random version-4 UUID in its 36-character string form.
		return UUID.randomUUID().toString();
	}
	
	private static final void _log_query(String sql) {
		LOG.debug("[DB OPERATION] Query \"{}\"", sql);
	}
	
	private static final void _log_sql(String sql) {
		LOG.debug(">> SQL = {}", sql);
	}
	
	// sqlite hex from byte string
	private static final String HEXES = "0123456789ABCDEF";
    public static final String sqliteHex(byte[] raw) {
    	if ( raw != null ) {
    	    StringBuilder hex = new StringBuilder(2 * raw.length);
    	    for ( byte b : raw ) {
    	        // Each byte becomes two uppercase hex digits, high nibble first; the masks keep
    	        // negative bytes in range, so (byte)0xF0 gives "F0" and 0x3A gives "3A".
    	        hex
					.append(HEXES.charAt((b & 0xF0) >> 4))
					.append(HEXES.charAt((b & 0x0F)));
    	    }
    	    return hex.toString();
    	}
    	return null;
    }
    
    public static final String sqliteBlobLiteral(byte[] blob){
    	String s = sqliteHex(blob);
    	// Wraps the hex in SQLite's blob literal syntax: {0x01, 0xFF} gives X'01FF'.
    	return "X'"+s+"'";
    }
    
    public static final UUID UUIDFromBlob(byte[] blob){
    	// null or any length other than 16 returns null; ByteBuffer reads big-endian, so the first
    	// 8 bytes become the most significant bits.
    	if(blob == null || blob.length != 16)
    		return null;
    	ByteBuffer buf = ByteBuffer.wrap(blob);
    	long h = buf.getLong();
    	long l = buf.getLong();
    	return new UUID(h,l);
    }
    
    public static final byte[] UUIDtoByteArray(UUID id) {
    	assert id != null;
    	// Inverse of UUIDFromBlob, writing the most significant bits first, so the two round-trip.
    	ByteBuffer buf = ByteBuffer.allocate(16);
    	buf.putLong(id.getMostSignificantBits());
    	buf.putLong(id.getLeastSignificantBits());
    	return buf.array();
    }
}
