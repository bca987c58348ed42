/*
 * Reads the first column of the current cursor row as an int; numOfCols is ignored.
 */
package com.melsanor.lib.db.query;

import android.database.Cursor;

import com.melsanor.lib.db.QueryResultHandler;

/**
 * 获得查询条件所在记录
 *
 */
public class IntegerQuery implements QueryResultHandler<Integer> {
    /**
     * 获得查询条件所在记录
     */
	public Integer handle(Cursor cursor, int numOfCols) {
        return cursor.getInt(0);
    }
}
