/*
 * A username and password with an id; the DatabaseField annotations let ORMLite map these fields
 * to columns.
 */
package com.melsanor.lib.sqlite;

import com.j256.ormlite.field.DatabaseField;

/**
 * SQLite使用DEMO的实体：SqliteHelper按字段建表，DataHelperLib按注解建表，主键都是database_id
 */
public class SqliteBean {
	@DatabaseField
	private String username;
	@DatabaseField
	private String password;
	/**
	 * generatedId has ORMLite assign database_id on insert, which is why the field has a getter
	 * but no setter.
	 */
	@DatabaseField(generatedId = true)
	private int database_id;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getDatabase_id() {
		return database_id;
	}
}
