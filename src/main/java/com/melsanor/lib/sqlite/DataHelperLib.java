/*
 * Provides an ORMLite DAO-backed helper for one entity class over the database file melsanor.db,
 * the same file name SqliteHelper opens. getDataHelper sets the table class and then runs init,
 * which creates the table if needed and fetches the DAO. Every interface method then forwards to a
 * BaseDao together with that DAO. onCreate and onUpgrade only log, so tables come only from init.
 */
package com.melsanor.lib.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * @Description: 数据库操作基类库
 * @Class: DataHelperLib
 * @Package com.melsanor.lib.sqlite
 * @Function:依靠获取DataHelperLib<实体类>的数据库相关实例
 *
 * @param <T>
 */
public class DataHelperLib<T> extends OrmLiteSqliteOpenHelper implements SqlHelperInterface<T>
{
	/** 数据库名*/
	protected static String DATABASE_NAME = "melsanor.db";
	/** 数据库版本*/
	protected static int DATABASE_VERSION = 1;
	
	/** baseDao*/
	private BaseDao baseDao;
	
	/** dao*/
	private Dao<T, Integer> dao;
	
	/** 表格*/
	protected Class<?> tableClass;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public DataHelperLib(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * 根据类的类型返回数据库实例
	 * @param context
	 * @return
	 */
	public static DataHelperLib<?> getDataHelper(Context context,Class<?> clzss)
	{
		DataHelperLib<?> dataHelperLib = new DataHelperLib<Object>(context);
		// tableClass must be set before init, because init uses it both for table creation and for
		// getDao.
		dataHelperLib.tableClass = clzss;
		dataHelperLib.init();
		return dataHelperLib;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
	{
		Log.e("onCreate", "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		Log.e("onUpgrade", "onUpgrade");
	}

	@Override
	public void close()
	{
		super.close();
	}

	private void init()
	{
		try
		{
			TableUtils.createTableIfNotExists(connectionSource, tableClass);
			// Unchecked cast: the DAO's entity type is whatever class was passed to getDataHelper,
			// although the helper itself is created with Object as its type argument.
			dao = getDao((Class<T>) tableClass);
			baseDao = new BaseDao();
		} 
		catch (SQLException e)
		{
			// On failure the exception is only printed and logged, which leaves dao and baseDao
			// null for the rest of this helper's life.
			e.printStackTrace();
			Log.e("", e.toString());
		}
	}

	@Override
	public List<T> findAllData() throws SQLException
	{
		return baseDao.findAllData(dao);
	}

	@Override
	public List<T> findData(String[] field,Object[] value) throws SQLException
	{
		return baseDao.findData(dao, field, value);
	}

	@Override
	public List<T> findData(String field, Object value) throws SQLException
	{
		return baseDao.findData(dao, new String[]{field}, new Object[]{value});
	}

	@Override
	public void addData(T data) throws SQLException
	{
		baseDao.addData(dao, data);
	}

	@Override
	public void addDataAll(List<T> datalist) throws SQLException
	{
		// Each item gets its own create call through BaseDao, in list order.
		for(int i=0;i<datalist.size();i++)
		{
			baseDao.addData(dao, datalist.get(i));
		}
	}

	@Override
	public void deleteData(String[] field, Object[] value) throws SQLException
	{
		baseDao.deleteData(dao, field, value);
	}

	@Override
	public void deleteData(String field, Object value) throws SQLException
	{
		baseDao.deleteData(dao, new String[]{field}, new Object[]{value});
	}

	@Override
	public void deleteAll() throws SQLException
	{
		baseDao.deleteAll(dao);
	}

	@Override
	public void updateData(T data) throws SQLException
	{
		baseDao.updateData(dao, data);
	}

	@Override
	public int size() 
	{
		int i = 0;
		try 
		{
			// findAllData returns null for an empty table, so null maps to a size of 0. A
			// SQLException is printed and also yields 0.
			List<T> list = findAllData();
			if (list != null)
				i = list.size();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return i;
	}
	
	@Override
	public void clear() throws SQLException
	{
		// Clears the table with TableUtils rather than deleting entities one by one, as deleteAll
		// does.
		TableUtils.clearTable(connectionSource, tableClass);
	}
	
}
