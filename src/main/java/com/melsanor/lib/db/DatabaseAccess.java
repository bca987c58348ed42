package com.melsanor.lib.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * Data access contract over one database. insert and update call every registered DatabaseTrigger
 * before and after the write. The WithoutTrigger variants and delete skip the triggers. The
 * Quitely variants log a failure and return -1 instead of throwing. By default the query methods
 * log errors and return a fallback instead of throwing: query and queryObject give null, queryList
 * gives an empty list, and queryNumber gives 0. setRethrowQueryException(true) makes them throw
 * instead. queryWithHandler closes its cursor itself. A Cursor from query must be closed by the
 * caller. Transactions follow the begin, mark successful, end pattern: endTransaction without
 * setTransactionSuccessful rolls the work back.
 */
public interface DatabaseAccess {
	/**
	 * 新加一个 trigger
	 * @param trigger
	 */
	void addTrigger(DatabaseTrigger trigger);
	
	/**
	 * 执行INSERT操作
	 * @param tableName 表名
	 * @param values 记录
	 * @return 新记录ID
	 */
	long insert(String tableName, ContentValues values);
	
	/**
	 * 以静默的方式进行INSERT操作
	 * @param tableName 表名
	 * @param values 记录
	 * @return 新记录ID，失败为-1
	 * @see #insert(String, ContentValues)
	 */
	long insertQuitely(String tableName, ContentValues values);
	
	/**
	 * 执行INSERT操作，不通过Trigger输入
	 * @param tname 表名
	 * @param values 记录
	 * @return 新记录ID
	 * @see #insert(String, ContentValues)
	 */
	long insertWithoutTrigger(String tname, ContentValues values);
	
	/**
	 * 执行UPDATE操作
	 * @param tableName 表名
	 * @param values 新值
	 * @param whereClause 限定条件
	 * @param whereArgs 限定参数
	 * @return 更新记录数
	 * @see #updateQuitely(String, ContentValues, String, String...)
	 */
	int update(String tableName, ContentValues values, String whereClause, String ... whereArgs);
	
	/**
	 * 以静默的方式进行UPDATE操作
	 * @param tableName 表名
	 * @param values 新值
	 * @param whereClause 限定条件
	 * @param whereArgs 限定参数
	 * @return 更新记录数，失败为-1
	 * @see #update(String, ContentValues, String, String...)
	 */
	int updateQuitely(String tableName, ContentValues values, String whereClause, String ... whereArgs);
	
	/**
	 * 执行UPDATE操作，不通过Trigger输出
	 * @param tname 表名
	 * @param values 新值
	 * @param whereClause 限定条件
	 * @param whereArgs 限定参数
	 * @return 更新记录数
	 * @see #update(String, ContentValues, String, String...)
	 */
	int updateWithoutTrigger(String tname, ContentValues values, String whereClause, String ... whereArgs) ;
	
	/**
	 * 执行DELETE操作
	 * @param tableName 表名
	 * @param whereClause 限定条件
	 * @param whereArgs 限定参数
	 * @return 影响的记录数量
	 */
	int delete(String tableName, String whereClause, String ... whereArgs);
	
	/**
	 * 执行SQL
	 * @param sql 
	 */
	void execSQL(final String sql);
	
	/**
	 * @param rethrowException 是否抛出内部异常
	 * @see #query(String, String...)
	 * @see #queryList(String, QueryResultHandler, String...)
	 * @see #queryNumber(String, String...)
	 * @see #queryObject(String, QueryResultHandler, String...)
	 */
	void setRethrowQueryException(boolean rethrowException);
	
	/**
	 * 创建表，如果表不存在
	 * @param tableName
	 * @param columnDefines
	 */
	void createTableIfNoExists(final String tableName, final String[] columnDefines);
	
	/**
	 * 删除表，如果表存在
	 * @param tableName
	 */
	void dropTableIfExists(final String tableName);
	
	/**
	 * 执行查询，并返回{@link Cursor} 结果
	 * @param sql
	 * @param args
	 * @return 查询出错时返回null
	 */
	Cursor query(final String sql, final String ...args);
	
	/**
	 * Query with Query Object Mode
	 * @param <T>
	 * @param sql
	 * @param objq Query Object for current row
	 * @param args
	 * @return null if not found
	 */
	<T> T queryObject(final String sql, final QueryResultHandler<T> objq, final String ...args);
	
	/**
	 * @param sql
	 * @param objq
	 * @param args
	 * @return 返回一个空的List，如果查询出错
	 * @see #queryObject(String, QueryResultHandler, String...)
	 */
	<T> List<T> queryList(final String sql, final QueryResultHandler<T> objq, final String ...args);
	
	/**
	 * 返回字符串列表
	 * @param sql
	 * @param args
	 * @return
	 * @see #queryObject(String, QueryResultHandler, String...)
	 */
	List<String[]> queryStringsList(final String sql, final String ...args);
	
	/**
	 * 返回字符串列
	 * @param sql
	 * @param args
	 * @return
	 * @see #queryObject(String, QueryResultHandler, String...)
	 */
	String[] queryStrings(final String sql, final String ...args);
	
	/**
	 * 返回数字
	 * @param sql
	 * @param args
	 * @return
	 * @see #queryObject(String, QueryResultHandler, String...)
	 */
	int queryNumber(final String sql, final String ...args);
	
	/**
	 * 创建新的全球唯一ID
	 * @return 
	 */
	String newUniqueID();
	
	/**
	 * 执行查询，并将结果交给处理者处理。如果需要对查询结果进行循环查询DB，可以使用此方法。
	 * 因为在使用{@link #query(String, String...)}时，此循环将占用{@link Cursor}。
	 * @param sql SQL goes here
	 * @param rh QueryResultHandler handler
	 * @param args SQL Arguments
	 * @see #query(String, String...)
	 */
	void queryWithHandler(String sql, QueryResultHandler<Void> rh, String... args);
	
	/**
	 * 开始事务
	 */
	void beginTransaction();
	
	/**
	 * 标记事务成功
	 */
	void setTransactionSuccessful();
	
	/**
	 * 事务结束
	 */
	void endTransaction();
	
	/**
	 * 关闭数据库
	 */
	void closeDB();
}
