/*
 * Maps a plain entity class onto one SQLite table by reflection. The private constructor reads the
 * class's declared fields once, init creates the table when it is absent, and the operations build
 * their SQL from those cached names. Instances come only from getSqlHelper, which runs the
 * constructor and then init; until init runs, the database handles are null. Every table gets an
 * extra autoincrement database_id column, which orders query results and keys updates, and all
 * values are stored and read back as strings converted per field type.
 */
package com.melsanor.lib.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.melsanor.lib.global.SessionApp;
import com.melsanor.lib.util.CrashHandler;
import com.melsanor.lib.util.DateUtils;
import com.melsanor.lib.util.LogUtil;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqliteHelper<T> extends SQLiteOpenHelper implements SqlHelperInterface<T>
{
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "melsanor.db";
	/**
	 * Name of the autoincrement key column added to every table. An entity field with exactly this
	 * name is skipped on insert and used as the WHERE key in updateData.
	 */
	private static final String DATABASE_ID = "database_id";
	/**
	 * Both handles are opened in init and reused by every operation. Each operation checks isOpen
	 * first; if the handle is closed, it appends an error to the session log and sends the log
	 * file instead of running.
	 */
	private SQLiteDatabase writDatabase;
	private SQLiteDatabase readDatabase;
	/**
	 * Parallel arrays filled by the constructor: fieldsName[i] and fieldsType[i] describe
	 * fields[i]. This shared order keeps insert columns and bound values aligned.
	 */
	public Field[] fields;
	public String tableName;
	public String[] fieldsName;
	public String[] fieldsType;
	/**
	 * The entity class, instantiated once per result row in getDataList, so it needs an accessible
	 * no-argument constructor.
	 */
	public Class clzss;
	
	LogUtil log = LogUtil.createInstance(SqliteHelper.class);

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private SqliteHelper(Context context, Class clzss)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The entity is instantiated here only to read its class. If that throws, the exception is
		// printed, and fields, tableName and the name arrays stay null.
		try
		{
			this.clzss = clzss;
			T t = (T) clzss.newInstance();

			fields = t.getClass().getDeclaredFields();
			// The table name is the entity's simple class name; for example, a class Person maps
			// to table Person.
			tableName = t.getClass().getSimpleName();
			fieldsName = new String[fields.length];
			fieldsType = new String[fields.length];
			for (int i = 0; i < fields.length; i++)
			{
				Field f = fields[i];
				// Made accessible once here so private fields can be read and written later
				// through reflection.
				f.setAccessible(true);
				fieldsName[i] = f.getName();
				fieldsType[i] = f.getType().getName();
			}
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (InstantiationException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 获得数据库操作类
	 * 
	 * @param context
	 *            context
	 * @param clzss
	 *            class
	 * @return sqliteHelper
	 */
	public static SqlHelperInterface<?> getSqlHelper(Context context, Class<?> clzss)
	{
		// The constructor must run before init, because the table check and the CREATE statement
		// in init read tableName and fieldsName.
		SqliteHelper<?> sqliteHelper = new SqliteHelper<Object>(context, clzss);
		sqliteHelper.init();
		return sqliteHelper;
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		log.makeLogText("init");
		readDatabase = this.getReadableDatabase();
		writDatabase = this.getWritableDatabase();

		// The table is created only when it is missing, and onCreate does nothing, so this is the
		// only place schema is made. An existing table is never altered to match new fields.
		boolean tableExists = tabbleIsExist(tableName);
		if (tableExists == false)
		{
			if (writDatabase.isOpen())
			{
				String[] field = getField();
				// Example: fields name (String) and age (int) give Create table Person(database_id
				// integer primary key autoincrement,name text,age integer);.
				String sql = "Create table " + tableName + "(" + DATABASE_ID + " integer primary key autoincrement," + field[2] + ");";
				log.makeLogText("Create Table: " + sql);
				writDatabase.execSQL(sql);
			} 
			else
			{
				SessionApp.appendLogString("Database Error：already closed " + DateUtils.getDate() + " " + DateUtils.getTime());
				CrashHandler.getInstance().sendLogFile(SessionApp.getInstance().getApplicationContext());
			}

		}

	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		log.makeLogText("onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		log.makeLogText("onUpgrade");
	}

	@Override
	public List<T> findAllData() throws SQLException
	{
		// Empty arrays make getWhere and getWhereValue return null, so the query has no WHERE
		// clause and returns every row.
		return findData(new String[]{}, new Object[]{});
	}

	@Override
	public List<T> findData(String[] field, Object[] value) throws SQLException
	{
		List<T> list = null;
		if (readDatabase.isOpen())
		{
			String select = getWhere(field);
			String[] selectValue = getWhereValue(value);
			// Rows come back ordered by database_id ascending. getDataList closes the cursor and
			// returns null, not an empty list, when nothing matches.
			Cursor cursor = readDatabase.query(tableName, fieldsName, select, selectValue, null, null, " "+DATABASE_ID + " asc");
			list = getDataList(cursor);
		} 
		else
		{
			SessionApp.appendLogString("Database Error：already closed " + DateUtils.getDate() + " " + DateUtils.getTime());
			CrashHandler.getInstance().sendLogFile(SessionApp.getInstance().getApplicationContext());
		}
		return list;
	}

	@Override
	public List<T> findData(String field, Object value) throws SQLException
	{
		return findData(new String[] { field }, new Object[] { value });
	}

	@Override
	public void addData(T data) throws SQLException
	{
		// A single insert is wrapped in a one-element list so it goes through the same transaction
		// and compiled-statement path as a batch.
		List<T> list = new ArrayList<T>();
		list.add(data);
		addDataAll(list);
	}

	@Override
	public void addDataAll(List<T> datalist) throws SQLException
	{
		if (writDatabase.isOpen())
		{
			// All rows of this call go into one transaction. endTransaction in the finally block
			// commits only if setTransactionSuccessful was reached; otherwise it rolls back every
			// row.
			writDatabase.beginTransaction();
			SQLiteStatement sqlListStatment = null;
			try
			{
				String[] field = getField();
				// Example: for fields name and age this compiles insert into Person (name,age)
				// values (?,?), and the statement is rebound and executed for each entity.
				String sql_insert_list = "insert into " + tableName + " (" + field[0] + ") values (" + field[1] + ")  ";
				sqlListStatment = writDatabase.compileStatement(sql_insert_list);

				T t;
				for (int i = 0; i < datalist.size(); i++)
				{
					t = datalist.get(i);
					// j counts bound parameters separately from k because the database_id field is
					// skipped, so the positions stay 1..n in the same order as getField.
					int j = 0;
					try
					{
						for (int k = 0; k < fields.length; k++)
						{
							Field f = fields[k];
							if (!f.getName().equals(DATABASE_ID))
							{
								f.setAccessible(true);
								String value = "";

								value = getValue(f, t);
								// Every value is bound as text; for example, age 30 is bound as
								// "30", and a field of an unsupported type binds an empty string.
								sqlListStatment.bindString(j + 1, value);
								j++;
							}
						}
						sqlListStatment.execute();
					} 
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}

				}
				writDatabase.setTransactionSuccessful();
			}
			finally
			{
				// 插入失败时回滚并结束事务，否则数据库一直处于事务中
				writDatabase.endTransaction();
				if (sqlListStatment != null)
					sqlListStatment.close();
			}
		} 
		else
		{
			SessionApp.appendLogString("Database Error：already closed " + DateUtils.getDate() + " " + DateUtils.getTime());
			CrashHandler.getInstance().sendLogFile(SessionApp.getInstance().getApplicationContext());
		}
	}

	@Override
	public void deleteData(String[] field, Object[] value) throws SQLException
	{
		if (writDatabase.isOpen())
		{
			String where = getWhere(field);
			String[] wherevalue = getWhereValue(value);
			// When the field arrays are empty, both where and wherevalue are null, which deletes
			// every row; deleteAll relies on this.
			writDatabase.delete(tableName, where, wherevalue);
		} 
		else
		{
			SessionApp.appendLogString("Database Error：already closed " + DateUtils.getDate() + " " + DateUtils.getTime());
			CrashHandler.getInstance().sendLogFile(SessionApp.getInstance().getApplicationContext());
		}
	}

	@Override
	public void deleteData(String field, Object value) throws SQLException
	{
		deleteData(new String[] { field }, new Object[] { value });
	}

	@Override
	public void deleteAll() throws SQLException
	{
		deleteData(new String[]{}, new Object[]{});
	}

	@Override
	public void updateData(T data) throws SQLException
	{
		if (writDatabase.isOpen())
		{
			ContentValues cv = new ContentValues();
			String id = "";
			// Only non-empty values go into the ContentValues, so a String field holding null or
			// an empty string keeps its stored column value. The database_id field's value is
			// taken as the row key instead of being written.
			for (Field f : fields)
			{
				if (!f.getName().equals(DATABASE_ID))
				{
					f.setAccessible(true);
					String value = "";
					try
					{
						value = getValue(f, data);
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					} catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					if (!value.equals(""))
						cv.put(f.getName(), value);
				}
				else
				{
					try
					{
						id=getValue(f, data);
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					} catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
				}
			}
			// Updates only the row whose database_id equals the entity's own database_id value.
			writDatabase.update(tableName, cv,DATABASE_ID + " = ?", new String[] { id });
		} 
		else
		{
			SessionApp.appendLogString("Database Error：already closed " + DateUtils.getDate() + " " + DateUtils.getTime());
			CrashHandler.getInstance().sendLogFile(SessionApp.getInstance().getApplicationContext());
		}
	}

	@Override
	public int size()
	{
		int i = 0;
		if (readDatabase.isOpen())
		{
			// Counts rows by querying all of them; the cursor is closed right after getCount is
			// read.
			Cursor cursor = readDatabase.query(tableName, fieldsName, null, null, null, null, ""+DATABASE_ID+" desc");
			i = cursor.getCount();
			cursor.close();
		} 
		else
		{
			SessionApp.appendLogString("Database Error：already closed " + DateUtils.getDate() + " " + DateUtils.getTime());
			CrashHandler.getInstance().sendLogFile(SessionApp.getInstance().getApplicationContext());
		}

		return i;
	}

	@Override
	public void clear() throws SQLException
	{
		if (writDatabase.isOpen())
		{
			// After all rows are deleted, resetting this table's sqlite_sequence entry to 0 makes
			// the next autoincrement database_id start again from 1.
			this.deleteAll();
			String sql = "update sqlite_sequence set seq=0 where name='" + tableName + "'";
			writDatabase.execSQL(sql);
		} 
		else
		{
			SessionApp.appendLogString("Database Error：already closed " + DateUtils.getDate() + " " + DateUtils.getTime());
			CrashHandler.getInstance().sendLogFile(SessionApp.getInstance().getApplicationContext());
		}

	}

	@Override
	public void close()
	{
		// Both handles are checked for null and open state before closing, then the helper itself
		// is closed.
		if (writDatabase != null&&writDatabase.isOpen())
			writDatabase.close();
		if (readDatabase != null&&readDatabase.isOpen())
			readDatabase.close();
		super.close();
		log.makeLogText("close");
	}
	
	/**
	 * 查询语句
	 * 
	 * @param field
	 *            field
	 * @return where
	 */
	private String getWhere(String[] field)
	{
		String where = null;
		// Returns null for an empty array, meaning no WHERE clause; for example, {"name","age"}
		// gives name=? and age=?.
		if (field.length > 0)
		{
			where = "";
			for (int i = 0; i < field.length; i++)
			{
				where += field[i] + "=?";
				if (i < field.length - 1)
					where += " and ";
			}
		}
		return where;
	}

	/**
	 * 值
	 * 
	 * @param value
	 *            value
	 * @return wherevalue
	 */
	private String[] getWhereValue(Object[] value)
	{
		String[] whereValue = null;
		if (value.length > 0)
		{
			whereValue = new String[value.length];
			for (int i = 0; i < value.length; i++)
			{
				// Each element must be non-null because toString is called on it. Values are
				// compared as strings, matching how addDataAll stores them.
				whereValue[i] = value[i].toString();
			}
		}
		return whereValue;
	}

	/**
	 * 得到字段
	 * 
	 * @return 字段
	 */
	private String[] getField()
	{
		String field = "";
		String value = "";
		String type = "";
		for (int i = 0; i < fieldsName.length; i++)
		{
			// Builds three comma-separated lists in one pass, skipping database_id: the column
			// names, the ? placeholders, and the name-type pairs for CREATE TABLE.
			if (!fieldsName[i].equals(DATABASE_ID))
			{
				if (field.length() > 0)
				{
					field += ",";
					value += ",";
					type += ",";
				}
				field += fieldsName[i];
				// Type names are rewritten by substring: java.lang.String becomes text and int
				// becomes integer. Other types, such as double, boolean or long, keep their Java
				// name as the column type.
				type += fieldsName[i]+" "+fieldsType[i].replace("java.lang.String", "text").replace("int", "integer");
				value += "?";
			}
		}
		return new String[] { field, value, type };
	}

	/**
	 * 得到field的值
	 * 
	 * @param field
	 *            field
	 * @param t
	 *            t
	 * @return 值
	 * @throws IllegalArgumentException
	 *             ex
	 * @throws IllegalAccessException
	 *             ex
	 */
	private String getValue(Field field, T t) throws IllegalArgumentException, IllegalAccessException
	{
		Object value = null;
		String type = field.getType().getName();
		// The type name is matched by substring in this order, so String is tested first. Numbers
		// and booleans use the primitive getters, and any other type yields an empty string.
		if (type.indexOf("String") > -1)
			value = field.get(t);
		else if (type.indexOf("int") > -1)
			value = field.getInt(t);
		else if (type.indexOf("double") > -1)
			value = field.getDouble(t);
		else if (type.indexOf("boolean") > -1)
			value = field.getBoolean(t);
		else if (type.indexOf("long") > -1)
			value = field.getLong(t);
		else if (type.indexOf("float") > -1)
			value = field.getFloat(t);

		return (value != null) ? value.toString() : "";
	}

	/**
	 * 记录到t的field中
	 * 
	 * @param field
	 *            field
	 * @param t
	 *            t
	 * @param value
	 *            string value
	 * @throws IllegalArgumentException
	 *             ex
	 * @throws IllegalAccessException
	 *             ex
	 */
	private void setValue(Field field, T t, String value) throws IllegalArgumentException, IllegalAccessException
	{
		String type = field.getType().getName();
			// A null value, such as one read from a NULL column, leaves the field at whatever the
			// new instance already holds.
			if (value != null)
			{
				if (type.indexOf("String") > -1)
					field.set(t, value);
				else if (type.indexOf("int") > -1)
					field.setInt(t, Integer.parseInt(value.toString()));
				else if (type.indexOf("double") > -1)
					field.setDouble(t, Double.parseDouble(value.toString()));
				else if (type.indexOf("boolean") > -1)
					field.setBoolean(t, Boolean.parseBoolean(value.toString()));
				else if (type.indexOf("long") > -1)
					field.setLong(t, Long.parseLong(value.toString()));
				else if (type.indexOf("float") > -1)
					field.setFloat(t, Float.parseFloat(value.toString()));
			}
	}

	/**
	 * 数据库记录转换成实体列表
	 * 
	 * @param cursor
	 *            数据库记录游标
	 * @return 数据库记录
	 */
	private List<T> getDataList(Cursor cursor)
	{
		List<T> dataList = null;
		// Zero rows give null rather than an empty list; otherwise one new entity is filled per
		// cursor row.
		if (cursor.getCount() != 0)
		{
			dataList = new ArrayList<T>();
			while (cursor.moveToNext())
			{
				T t = null;
				try
				{
					t = (T) clzss.newInstance();
				} catch (InstantiationException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}

				for (Field field : fields)
				{
					int column = cursor.getColumnIndex(field.getName());
					try
					{
						field.setAccessible(true);
						// Fields whose type name contains int are read with getInt; all others are
						// read as strings and parsed back by setValue.
						if (field.getType().getName().indexOf("int") == -1)
						{
							String string = cursor.getString(column);
							this.setValue(field, t, string);
						}
						else
						{
							int i=cursor.getInt(column);
							this.setValue(field, t, String.valueOf(i));
						}

					} catch (IllegalArgumentException e)
					{
						Log.e("ex", e.getMessage());
						e.printStackTrace();
					} catch (IllegalAccessException e)
					{
						Log.e("ex", e.getMessage());
						e.printStackTrace();
					}

				}
				dataList.add(t);
			}
		}
		// The cursor is closed on both branches, so callers of getDataList never close it
		// themselves.
		cursor.close();
		return dataList;
	}

	/**
	 * 判断某张表是否存在
	 * 
	 * @param tableName
	 *            表名
	 * @return 是否存在
	 */
	public boolean tabbleIsExist(String tableName)
	{
		boolean result = false;

		if (tableName == null)
		{
			return false;
		}
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			// Counts sqlite_master entries of type table with the given name, passed as a bound
			// argument after trimming.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";

			Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext())
			{
				int count = cursor.getInt(0);
				if (count > 0)
				{
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e)
		{
		}
		// Any exception during the query leaves result false, so the table is treated as absent.
		return result;
	}
}
