/*
 * Hooks that SqliteDatabaseAccess calls around insert and update: the before-hooks see the values
 * ahead of the write, and the after-hooks also get the new row id or the updated-row count.
 */
package com.melsanor.lib.db;

import android.content.ContentValues;

/**
 * 在DB记录{@link DatabaseAccess}上设置的一个trigger。
 */
public interface DatabaseTrigger {
	void beforeInsert(DatabaseAccess db, String tname, ContentValues values);
	void afterInsert(DatabaseAccess db, String tname, ContentValues values, long iid);
	void beforeUpdate(DatabaseAccess db, String tname, ContentValues values);
	void afterUpdate(DatabaseAccess db, String tname, ContentValues values, int updated);
}
