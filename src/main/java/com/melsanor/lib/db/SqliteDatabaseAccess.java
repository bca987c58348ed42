/*
 * Implements DatabaseAccess on Android's SQLiteOpenHelper, handing each operation to the static
 * helpers in SqliteUtils with a readable or writable database fetched per call. insert and update
 * run every registered trigger's before-hook, then the write, then every after-hook, all under the
 * instance lock; insertWithoutTrigger, updateWithoutTrigger and delete skip triggers. Query
 * methods catch RuntimeException, log it and return null, 0 or an empty list, unless
 * setRethrowQueryException(true) makes them rethrow. Subclasses fill in createDatabase and
 * cleanDatabase, which onCreate and onUpgrade call.
 */
package com.melsanor.lib.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库访问服务
 */
public class SqliteDatabaseAccess extends SQLiteOpenHelper implements DatabaseAccess {
	private static final Logger LOG = LoggerFactory.getLogger(SqliteDatabaseAccess.class);
	
	/**
	 * Triggers run in the order they were added; adding the same trigger twice makes it run twice
	 * per write.
	 */
	private List<DatabaseTrigger> dbtriggers = new ArrayList<DatabaseTrigger>();
	/**
	 * False by default, so query errors are logged and swallowed; _onQueryError reads it.
	 */
	private boolean rethrowException = false;
	
	/**
	 * 构造函数
	 */
	public SqliteDatabaseAccess(Context context, String name, int version) {
		super(context, name, null, version);
	}
	
	/**
	 * 构造函数
	 */
	@SuppressLint("NewApi")
	public SqliteDatabaseAccess(Context context, String name, int version,
			DatabaseErrorHandler errorHandler) {
		super(context, name, null, version, errorHandler);
	}

	/** 
	 * 创建表格
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LOG.info("[onCreate] 创建数据库 PATH = {} VERSION = {} ...", db.getPath(), db.getVersion());
		try {
			// Passes db.getVersion(), not the version given to the constructor; a failure is
			// logged and rethrown so the open attempt fails instead of carrying on.
			createDatabase(db, db.getVersion());
		}
		catch(RuntimeException e){
			LOG.error("[onCreate] 创建数据库失败", e);
			throw e;
		}
	}
	
	/**
	 * 升级数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LOG.info("[onCreate] 数据库升级 PATH = {} VERSION = {} ...", db.getPath(), db.getVersion());
		try {
			// Only oldVersion reaches cleanDatabase; newVersion is not forwarded.
			cleanDatabase(db, oldVersion);
		}
		catch(RuntimeException e){
			LOG.error("[onCreate] 创建数据库失败", e);
			throw e;
		}
	}
	
	/**
	 * 在实例化这个SqliteDatabaseAccess的子类后，创建数据库。
	 * @param db
	 * @param dbver
	 */
	public void createDatabase(final SQLiteDatabase db, int dbver) {
		
	}
	
	/**
	 * 数据库升级时调用，由子类清除旧数据库。
	 * @param db
	 * @param dbver
	 */
	public void cleanDatabase(final SQLiteDatabase db, int dbver){
		
	}
	
	/**
	 * @see SqliteDatabaseAccess
	 * @see {@link DatabaseTrigger}
	 * @param trigger 新的 Trigger
	 */
	public void addTrigger(final DatabaseTrigger trigger){
		// With assertions disabled a null is stored and fails only when the next insert or update
		// calls it.
		assert trigger != null;
		dbtriggers.add(trigger);
	}
	
	/**
	 * Exception handle, log exception
	 * @param e
	 */
	protected void _onQueryError(RuntimeException e) {
		LOG.error("[DB ERROR]", e);
		// The error is always logged; it is rethrown only when enabled, otherwise the caller falls
		// back to its default result.
		if (rethrowException) {
			throw e;
		}
	}

	@Override
	public void setRethrowQueryException(boolean enabled) {
		rethrowException = enabled;
	}
	
	@Override
	public synchronized long insert(String tname, ContentValues values) {
		// Before-hooks get the same ContentValues object that is then inserted, so changes they
		// make to it reach the row.
		for (DatabaseTrigger t : dbtriggers) {
			t.beforeInsert(this, tname, values);
		}
		// Goes through insertWithoutTrigger, so a subclass override of it applies here too; if the
		// insert throws, no after-hook runs.
		long rowid = insertWithoutTrigger(tname, values);
		for (DatabaseTrigger t : dbtriggers) {
			t.afterInsert(this, tname, values, rowid);
		}
		return rowid;
	}
	
	@Override
	public synchronized long insertWithoutTrigger(String tname, ContentValues values) {
		return SqliteUtils.insert(getWritableDatabase(), tname, values);
	}
	
	@Override
	public synchronized int updateWithoutTrigger(String tableName, ContentValues values, String whereClause, String... whereArgs) {
		return SqliteUtils.update(getWritableDatabase(), tableName, values, whereClause, whereArgs);
	}
	
	@Override
	public synchronized int update(String tname, ContentValues values, String whereClause, String... whereArgs) {
		for (DatabaseTrigger t : dbtriggers) {
			t.beforeUpdate(this, tname, values);
		}
		// Unlike insert, this calls SqliteUtils.update directly rather than updateWithoutTrigger.
		int n = SqliteUtils.update(getWritableDatabase(), tname, values, whereClause, whereArgs);
		for (DatabaseTrigger t : dbtriggers) {
			t.afterUpdate(this, tname, values, n);
		}
		return n;
	}
	
	@Override
	public synchronized int delete(String tableName, String whereClause, String... whereArgs) {
		return SqliteUtils.delete(getWritableDatabase(), tableName, whereClause, whereArgs);
	}
	
	@Override
	public synchronized long insertQuitely(String tname, ContentValues values) {
		long n;
		try {
			// Calls insert, so triggers still run; any exception from a trigger or from the insert
			// gives -1.
			n = this.insert(tname, values);
		}
		catch(Exception e) {
			LOG.error("[DB Error] Failed to do INSERT", e);
			n = -1;
		}
		return n;
	}
	
	@Override
	public int updateQuitely(String tableName, ContentValues values, String whereClause, String... whereArgs) {
		int n;
		try {
			// Not synchronized itself, but update takes the instance lock; any exception gives -1.
			n = this.update(tableName, values, whereClause, whereArgs);
		}
		catch(Exception e) {
			LOG.error("[DB Error] Failed to do UPDATE", e);
			n = -1;
		}
		return n;
	}

	@Override
	public void execSQL(final String sql) {
		// Not synchronized like the write methods, and errors are not routed through
		// _onQueryError.
		SqliteUtils.execSQL(this.getReadableDatabase(), sql);
	}

	@Override
	public synchronized void createTableIfNoExists(final String tname, final String[] columnDefines) {
		SqliteUtils.createTableIfNoExists(this.getWritableDatabase(), tname, columnDefines);
	}
	
	@Override
	public synchronized void dropTableIfExists(String tableName) {
		SqliteUtils.dropTableIfExists(getWritableDatabase(), tableName);
	}
	
	@Override
	public void queryWithHandler(String sql, QueryResultHandler<Void> rh, String... args) {
		SqliteUtils.queryWithHandler(this.getReadableDatabase(), sql, rh, args);
	}
	
	@Override
	public Cursor query(final String sql, final String ...args){
		Cursor c = null;
		try {
			c = SqliteUtils.query(this.getReadableDatabase(), sql, args);
		}
		catch(RuntimeException e) {
			// When not rethrowing, c stays null; on success the caller owns the cursor and must
			// close it.
			_onQueryError(e);
		}
		return c;
	}
	
	@Override
	public <T> T queryObject(final String sql, final QueryResultHandler<T> objq, final String... args) {
		T obj = null;
		try {
			obj = SqliteUtils.queryObject(this.getReadableDatabase(), sql, objq, args);
		}
		catch(RuntimeException e) {
			_onQueryError(e);
		}
		return obj;
	}
	
	@Override
	public <T> List<T> queryList(final String sql, final QueryResultHandler<T> objq, final String ...args) {
		List<T> objl;
		try {
			objl = SqliteUtils.queryList(this.getReadableDatabase(), sql, objq, args);
		}
		catch(RuntimeException e) {
			_onQueryError(e);
			// Collections.emptyList is immutable, so callers cannot add to the error result.
			objl = Collections.emptyList();
		}
		return objl;
	}
	
	public <T> int getTotalCount(final String sql, QueryResultHandler<T> objq , final String ...args){
		int count=0;
		try {
			// Not part of DatabaseAccess; objq must return an Integer for the first row, and 0 is
			// returned when the query fails and errors are not rethrown.
			count = SqliteUtils.getTotalCount(this.getReadableDatabase(), sql, objq, args);
		}
		catch(RuntimeException e) {
			_onQueryError(e);
		}
		return count;
		
	}
	
	@Override
	public List<String[]> queryStringsList(String sql, String... args) {
		return this.queryList(sql, DB.QSTRINGS, args);
	}
	
	@Override
	public String[] queryStrings(String sql, String ...args) {
		return this.queryObject(sql, DB.QSTRINGS, args);
	}

	@Override
	public int queryNumber(String sql, String ...args){
		Integer n = this.queryObject(sql, DB.QINT, args);
		// Yields 0 when there are no rows, when the query fails, or when the handler returns null,
		// so unboxing never sees null.
		return n == null ? 0 : n;
	}

	@Override
	public String newUniqueID() {
		return SqliteUtils.newID();
	}
	
	@Override
	public void beginTransaction() {
		// Polls every 50 ms until no other thread holds the lock; an interrupt is printed and
		// polling continues, and the interrupt status is not restored.
		while (true) {
			boolean isdblock = getWritableDatabase().isDbLockedByOtherThreads();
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
		// Must be paired with endTransaction on the same thread, with setTransactionSuccessful in
		// between for the work to be kept.
		getWritableDatabase().beginTransaction();
	}
	
	@Override
	public void setTransactionSuccessful() {
		while (true) {
			boolean isdblock = getWritableDatabase().isDbLockedByOtherThreads();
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
		getWritableDatabase().setTransactionSuccessful();	
	}
	
	@Override
	public void endTransaction() {
		while (true) {
			boolean isdblock = getWritableDatabase().isDbLockedByOtherThreads();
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
		try {
			// Commits if setTransactionSuccessful was called after beginTransaction, otherwise
			// rolls back; a failure is logged and rethrown.
			getWritableDatabase().endTransaction();
		}
		catch(Throwable t) {
			LOG.error("SqliteDatabaseAccess-->endTransaction",t);
			throw t;
		}
	}
	
	@Override
	public void closeDB() {
		LOG.info("Closing Database");
		// Closes through SQLiteOpenHelper; the trigger list and the rethrow flag are kept.
		super.close();
	}
	
}
