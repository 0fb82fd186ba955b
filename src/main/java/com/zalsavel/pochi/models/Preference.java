/*
 * Stores string key/value pairs in the "preferences" table and offers static get, put and delete
 * that build SQL text directly, doubling single quotes inside string literals. The static methods
 * share one lazily created Preference used only to run queries, while instances loaded from rows
 * carry the key and value read from the record.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

public class Preference extends DatabaseModel {
	private static final long serialVersionUID = 9113639415634891356L;

	private String key = null;
	private String value = null;
	
	public Preference() {
		super();
		// Clears the inherited useId flag, since every lookup in this class goes by the key
		// column.
		useId = false;
	}
	
	@Override
	public String getTableName() {
		return("preferences");
	}

	@Override
	public void initWithRecord(Row record) {
		key = record.getString("key");
		value = record.getString("value");
	}

	@Override
	public Values getValues() {
		Values values = new Values();
		values.put("key", key);
		values.put("value", value);
		return(values);
	}
	
	public String getKey() {
		return(key);
	}
	
	public String getValue() {
		return(value);
	}
	
	// -------------------------------------------------------------------------
	//   プリファレンス操作
	// -------------------------------------------------------------------------
	
	private static Preference _dbAccessor = null;
	
	/**
	 * Created on first use and then reused by get, put and delete.
	 */
	private static Preference dbAccessor() {
		if (_dbAccessor == null) {
			_dbAccessor = new Preference();
		}
		return(_dbAccessor);
	}

	// SQL 文字列リテラル用にシングルクォートをエスケープする
	private static String escapeSql(String s) {
		if (s == null) {
			return(null);
		}
		return(s.replace("'", "''"));
	}
	
	public static String get(String key) {
		// A missing row gives a null result and so a null return, the same as a row whose value
		// column is NULL.
		Preference prefer = (Preference)dbAccessor().findWithSQL("SELECT * FROM preferences WHERE key='" + escapeSql(key) + "'");
		if (prefer != null) {
			return(prefer.value);
		}
		return(null);
	}
	
	public static void put(String key, String value) {
		// A null value is written as SQL NULL rather than as quoted text, so put("a", "it's")
		// sends ('a','it''s', CURRENT_TIMESTAMP). updated_at is set only here, because getValues
		// does not include it.
		dbAccessor().exec("INSERT OR REPLACE INTO preferences (key,value,updated_at) values ('" + escapeSql(key) + "'," + (value == null ? "NULL" : "'" + escapeSql(value) + "'") + ", CURRENT_TIMESTAMP)");
	}

	public static void delete(String key) {
		dbAccessor().exec("DELETE FROM preferences WHERE key='" + escapeSql(key) + "'");
	}
}
