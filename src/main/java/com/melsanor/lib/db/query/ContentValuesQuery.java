/*
 * Turns the current cursor row into a ContentValues map keyed by column name, picking the getter
 * for each column from a per-column type array that the static factories fill. handle walks the
 * first numOfCols columns and stores SQL NULL with putNull. For every other column it asks
 * getType, which falls back to the string type when no array is set or the index is past its end.
 */
package com.melsanor.lib.db.query;

import android.content.ContentValues;
import android.database.Cursor;

import com.melsanor.lib.db.QueryResultHandler;

import java.util.Arrays;

public class ContentValuesQuery implements QueryResultHandler<ContentValues> {

	private int[] types;
	private int defaultType = Cursor.FIELD_TYPE_STRING;

	private ContentValuesQuery() {
	}

	public static ContentValuesQuery forTypes(int... types) {
		ContentValuesQuery cvq = new ContentValuesQuery();
		cvq.types = types;
		return cvq;
	}

	public static ContentValuesQuery forInts(int nInt) {
		ContentValuesQuery cvq = new ContentValuesQuery();
		cvq.types = new int[nInt];
		Arrays.fill(cvq.types, Cursor.FIELD_TYPE_INTEGER);
		return cvq;
	}

	public static ContentValuesQuery forStrings() {
		return new ContentValuesQuery();
	}

	public ContentValues handle(Cursor cursor, int numOfCols) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < numOfCols; i++) {
			String name = cursor.getColumnName(i);
			if (cursor.isNull(i)) {
				cv.putNull(name);
			} else {
				int type = getType(i);
				switch (type) {
				case Cursor.FIELD_TYPE_INTEGER:
					cv.put(name, cursor.getInt(i));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					cv.put(name, cursor.getFloat(i));
					break;
				case Cursor.FIELD_TYPE_STRING:
					cv.put(name, cursor.getString(i));
					break;
				case Cursor.FIELD_TYPE_BLOB:
					cv.put(name, cursor.getBlob(i));
					// A type code matching none of these cases, such as FIELD_TYPE_NULL, leaves
					// the column out of the map.
					break;
				}
			}
		}
		return cv;
	}

	protected int getType(int i) {
		// Example: forInts(2) on a three-column row reads columns 0 and 1 with getInt and column 2
		// with getString.
		return types != null && i < types.length ? types[i] : defaultType;
	}

}
