package com.melsanor.lib.db;

import android.database.Cursor;

/**
 * SQL数据查询处理，逐行处理查询结果。
 * @see DatabaseAccess#queryWithHandler(String, QueryResultHandler, String...)
 */
public interface QueryResultHandler<T> {
	/**
	 * Handle current row of query result
	 * @param c
	 * @param nCols
	 * @return
	 */
	public T handle(Cursor c, int nCols);
}
