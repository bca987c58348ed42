/*
 * Reads the first column of the current cursor row as a string; numOfCols is ignored.
 */
package com.melsanor.lib.db.query;

import android.database.Cursor;

import com.melsanor.lib.db.QueryResultHandler;

/**
 * 获得查询条件所在记录
 *
 */
public class StringQuery implements QueryResultHandler<String> {
    /**
     * 获得查询条件所在记录
     */
	public String handle(Cursor cursor, int numOfCols) {
        return cursor.getString(0);
    }
}
