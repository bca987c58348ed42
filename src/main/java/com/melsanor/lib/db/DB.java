/*
 * Shared constants for the database layer: integer column-type codes 0 to 4, and ready-made
 * QueryResultHandler instances that turn a cursor row into a String array, an Integer, a String or
 * ContentValues. SqliteDatabaseAccess passes QSTRINGS and QINT to its queryObject and queryList
 * calls, so these single static instances are reused by every such call.
 */
package com.melsanor.lib.db;

import android.content.ContentValues;

import com.melsanor.lib.db.query.ContentValuesQuery;
import com.melsanor.lib.db.query.IntegerQuery;
import com.melsanor.lib.db.query.StringArrayQuery;
import com.melsanor.lib.db.query.StringQuery;

/**
 * Holds only static members; the handler fields are created once, when the class loads.
 */
public class DB {
	/**
	 * ColumnType NULL
	 */
	public static final int N = 0;
	
	/**
	 * ColumnType INTEGER
	 */
	public static final int I = 1;
	
	/**
	 * ColumnType FLOAT
	 */
	public static final int F = 2;
	
	/**
	 * ColumnType TEXT
	 */
	public static final int S = 3;
	
	/**
	 * ColumnType BLOB
	 */
	public static final int B = 4;
	
	/**
	 * QueryResultHandler
	 */
	public static final QueryResultHandler<String[]> QSTRINGS = new StringArrayQuery();
	
	/**
	 * QueryResultHandler
	 */
	public static final QueryResultHandler<Integer> QINT = new IntegerQuery();
	
	/**
	 * QueryResultHandler
	 */
	public static final QueryResultHandler<String> QSTRING = new StringQuery();
	
	/**
	 * 
	 * QueryResultHandler
	 */
	public static final QueryResultHandler<ContentValues> CVSTRINGS = ContentValuesQuery.forStrings();
	
	/**
	 * QueryResultHandler
	 * @see ContentValuesQuery#forTypes(int...)
	 */
	public static QueryResultHandler<ContentValues> CVTYPES(int ... types){
		// Passes the varargs array straight to ContentValuesQuery.forTypes, so a call with no
		// arguments hands over a zero-length array.
		return ContentValuesQuery.forTypes(types);
	}
	
	/**
	 * QueryResultHandler
	 * @see ContentValuesQuery#forInts(int)
	 */
	public static QueryResultHandler<ContentValues> CVINTS(int nInt){
		// Delegates to ContentValuesQuery.forInts with the given count unchanged.
		return ContentValuesQuery.forInts(nInt);
	}

}
