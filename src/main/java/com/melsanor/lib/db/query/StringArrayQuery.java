/*
 * Copies the cursor's current row into a new String array, one entry per column, from index 0 up
 * to numOfCols minus one.
 */
package com.melsanor.lib.db.query;

import android.database.Cursor;

import com.melsanor.lib.db.QueryResultHandler;

/**
 * 当前记录的各列，按字符串取出
 */
public class StringArrayQuery implements QueryResultHandler<String[]> {

	public String[] handle(Cursor cursor, int numOfCols) {
		String[] row = new String[numOfCols];
		for (int i = 0; i < numOfCols; i++) {
			row[i] = cursor.getString(i);
		}
		return row;
	}
}
