/*
 * A base class for SQLite-backed records: a subclass supplies the table name, the column values to
 * write, and how to fill itself from a Row. Every read, write, delete or exec first calls open(),
 * which opens the shared Database instance and optionally attaches another database file, and then
 * closes it in a finally block. Query results are turned into new instances of the caller's own
 * runtime class through reflection, one per cursor row. Failures are logged and reported as null,
 * -1 or false rather than thrown. The only exception is the transaction methods, which keep the
 * database open between beginTransaction and commit or rollback.
 */
package com.zalsavel.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.zalsavel.util.Log;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DatabaseModel implements Serializable {
	private static final long serialVersionUID = 5934983205786898954L;
	private static final String TAG = "DatabaeModel";

	/**
	 * True until the record is loaded or saved; it decides whether saving inserts or updates.
	 */
	protected boolean newRecord = true;
	protected int id = 0;
	protected Date createdAt;
	protected Date updatedAt;
	/**
	 * When false, id is neither read from rows nor used to target updates.
	 */
	protected boolean useId = true;

	/**
	 * When attachPath is set, open() attaches that file, and attachAlias prefixes the table name
	 * in generated SQL.
	 */
	protected String attachPath = null;
	protected String attachAlias = null;

	/**
	 * Subclasses must override this and the next two methods; the base versions always throw.
	 */
	public String getTableName() {
		throw new RuntimeException("implemnet!");
	}
	
	public void initWithRecord(Row record) {
		throw new RuntimeException("implemnet!");
	}	
	
	public Values getValues() {
		throw new RuntimeException("implemnet!");
	}
	
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }	
	public Date getCreatedAt() { return createdAt; }
	public Date getUpdatedAt() { return updatedAt; }
	public boolean isNewRecord() { return newRecord; }

	public DatabaseModel() {
	}
	
	public DatabaseModel(String attachPath, String attachAlias) {
		this();
		this.attachPath = attachPath;
		this.attachAlias = attachAlias;
	}

	/**
	 * Needs a public no-argument constructor; any reflection failure is rethrown as
	 * IllegalStateException.
	 */
	protected static <T extends DatabaseModel>T createInstance(Class<T> cls) {
		try {
			return cls.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Needs a public constructor taking a single String, which receives attachPath.
	 */
	protected static <T extends DatabaseModel>T createInstance(Class<T> cls, String attachPath) {
		try {
			Constructor<T> mycons = cls.getConstructor(String.class);
			return mycons.newInstance(attachPath);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Shared fields are set before the subclass initWithRecord runs, so the subclass can already
	 * see id and the timestamps.
	 */
	protected void _initWithRecord(Row record) {
		this.newRecord = false;
		if(useId) {
			this.id = record.getInt("id");
		}
		this.createdAt = record.getDate("created_at");
		this.updatedAt = record.getDate("updated_at");
		this.initWithRecord(record);
	}

	protected Database getDb() {
		return Database.getInstance();
	}
	
	/**
	 * A failed attach is only logged, so queries still run against the main database.
	 */
	private void open() {
		Database db = Database.getInstance();
		db.open();
		if(this.attachPath != null) {
			try {
				db.attach(this.attachPath, this.attachAlias);
			} catch (SQLiteException se) {
				Log.i(TAG, "ignored SQLiteException (attach database)!", se);
			}
		}
	}
	
	//
	// find by query
	//
	private <T extends DatabaseModel>T _findWithSQL(Class<T> cls, String sql) {
		// Returns the first row only, and null both when nothing matches and when any step throws.
		Database db = Database.getInstance();
		T rt = null;
		open();
		Cursor c = null;
		try {
			c = db.select(sql);
			if(c.moveToNext()) {
				// Attached models are built through their String constructor so the result carries
				// the same attachPath; attachAlias is not passed on.
				if(this.attachPath != null) {
					Constructor<T> mycons = cls.getConstructor(String.class);
					rt = mycons.newInstance(this.attachPath);
				} else {
					rt = cls.newInstance();
				}
				rt._initWithRecord(new Row(c));
			}
		} catch (Exception e) {
			Log.w(TAG, "_findWithSQL Exception! cls=\"" + cls.toString() + "\" sql=\"" + sql + "\"", e);
			return null;
		} finally {
			try {
				if(c != null && c.isClosed() == false) { c.close(); }
			} finally {
				db.close();
			}
		}
		return rt;
	}
	public <T extends DatabaseModel>T findWithSQL(String sql) {
		return _findWithSQL((Class<T>) this.getClass(), sql);
	}

	/**
	 * Returns an empty list when there are no rows but null on error, so callers must check for
	 * both.
	 */
	private <T extends DatabaseModel>List<T> _findAllWithSQL(String sql, String[] args) {
		Database db = Database.getInstance();
		List<T> rt = new ArrayList<>();
		open();
		Cursor c = null;
		try {
			c = db.select(sql, args);
			while(c.moveToNext()) {
				T model;
				if(this.attachPath != null) {
					Constructor<?> mycons = this.getClass().getConstructor(String.class);
					model = (T)mycons.newInstance(this.attachPath);
				} else {
					model = (T)this.getClass().newInstance();
				}
				model._initWithRecord(new Row(c));
				rt.add(model);
			}
		} catch(Exception e) {
			Log.w(TAG, "findAllWithSQL Exception! sql=\"" + sql + "\"", e);
			return null;
		} finally {
			try {
				if(c != null && c.isClosed() == false) { c.close(); }
			} finally {
				db.close();
			}
		}
		return rt;
	}
	public <T extends DatabaseModel>List<T> findAllWithSQL(String sql) {
		return _findAllWithSQL(sql, null);
	}
	public <T extends DatabaseModel>List<T> findAllWithSQL(String sql, ArrayList<String> params) {
		// A null params list throws here, before any database work starts.
		return _findAllWithSQL(sql, params.toArray(new String[params.size()]));
	}
	public <T extends DatabaseModel>List<T> findAllWithSQL(String sql, String... params) {
		return _findAllWithSQL(sql, params);
	}
	
	//
	// query
	//
	private <T extends DatabaseModel>List<T> _queryAllWithSQL(String sql, String[] selectionArgs, String orderBy, String limit) {
		// sql goes to db.query together with the table name, unlike the find methods, which run it
		// as a whole statement.
		Database db = Database.getInstance();
		List<T> rt = new ArrayList<>();
		open();
		Cursor c = null;
		try {
			c = db.query(this._getTableName(), sql, selectionArgs, orderBy, limit);
			while(c.moveToNext()) {
				T model;
				if(this.attachPath != null) {
					Constructor<?> mycons = this.getClass().getConstructor(String.class);
					model = (T)mycons.newInstance(this.attachPath);
				} else {
					model = (T)this.getClass().newInstance();
				}
				model._initWithRecord(new Row(c));
				rt.add(model);
			}
		} catch(Exception e) {
			Log.w(TAG, "queryAllWithSQL Exception! sql=\"" + sql + "\"", e);
			return null;
		} finally {
			try {
				if(c != null && c.isClosed() == false) { c.close(); }
			} finally {
				db.close();
			}
		}
		return rt;
	}
	public <T extends DatabaseModel>List<T> queryAllWithSQL(String sql) {
		return _queryAllWithSQL(sql, null, null, null);
	}
	public <T extends DatabaseModel>List<T> queryAllWithSQL(String sql, String[] selectionArgs) {
		return _queryAllWithSQL(sql, selectionArgs, null, null);
	}
	public <T extends DatabaseModel>List<T> queryAllWithSQL(String sql, ArrayList<String> params) {
		return _queryAllWithSQL(sql, params.toArray(new String[params.size()]), null, null);
	}
	public <T extends DatabaseModel>List<T> queryAllWithSQL(String sql, String[] selectionArgs, String orderBy, String limit) {
		return _queryAllWithSQL(sql, selectionArgs, orderBy, limit);
	}

	public <T extends DatabaseModel>T queryWithSQL(String sql) {
		return queryWithSQL(sql, null, null);
	}
	public <T extends DatabaseModel>T queryWithSQL(String sql, String[] selectionArgs) {
		return queryWithSQL(sql, selectionArgs, null);
	}
	public <T extends DatabaseModel>T queryWithSQL(String sql, String[] selectionArgs, String orderBy) {
		// The limit of "1" makes the query fetch one row; null is returned for both no row and an
		// error.
		List <T>modellist = _queryAllWithSQL(sql, selectionArgs, orderBy, "1");
		if (modellist == null || modellist.size() == 0) {
			return null;
		}
		return modellist.get(0);
	}

	//
	// find by id
	//
	private String _getTableName() {
		// Example: alias "aux" and table "items" give "aux.items".
		String table = this.getTableName();
		if(this.attachAlias != null) { table = this.attachAlias + "." + table; }
		return table;
	}
	
	public <T extends DatabaseModel>T findById(int id) {
		// Example: id 5 in table items gives SELECT * FROM items WHERE id=5 LIMIT 1.
		String sql = String.format("SELECT * FROM %s WHERE id=%d LIMIT 1", this._getTableName(), id);
		return _findWithSQL((Class<T>)this.getClass(), sql);
	}
	
	//
	// find all
	//
	public <T extends DatabaseModel>List<T> findAll() {
		return this.findAllWithSQL("SELECT * FROM " + this._getTableName());
	}
	
	public <T extends DatabaseModel>List<T> findAllByIds(List<Integer> ids) {
		// An empty list returns null rather than an empty list.
		if (ids.size() == 0) {
			return null;
		}
		// Example: ids [3, 7] become "3,7", giving WHERE id IN (3,7).
		String join = TextUtils.join(",", ids);
		String sql = String.format("SELECT * FROM %s WHERE id IN (%s)", this._getTableName(), join);
		return this.findAllWithSQL(sql);
	}

	/**
	 * Reads one column from each row and converts it according to type, which is checked in the
	 * order String, Integer, Long, Float, Double, Boolean, Date. Any other type gives null for
	 * every row, so the result is then empty. Null values are skipped, so the list can be shorter
	 * than the number of rows.
	 */
	public <T> List<T> findAllColumnListWithSQL(String column, Class<T> type, String sql, String[] params) {
		Database db = Database.getInstance();
		List<T> rt = new ArrayList<>();
		open();
		Cursor c = null;
		try {
			c = db.query(this._getTableName(), sql, params, null, null);
			while(c.moveToNext()) {
				Row row = new Row(c);
				T t = null;

				if (String.class.isAssignableFrom(type)) {
					t = (T)row.getString(column);
				} else if (Integer.class.isAssignableFrom(type)) {
					t = (T)row.getInteger(column);
				} else if (Long.class.isAssignableFrom(type)) {
					t = (T)row.getLong(column);
				} else if (Float.class.isAssignableFrom(type)) {
					t = (T)row.getFloat(column);
				} else if (Double.class.isAssignableFrom(type)) {
					t = (T)row.getDouble(column);
				} else if (Boolean.class.isAssignableFrom(type)) {
					t = (T)row.getBoolean(column);
				} else if (Date.class.isAssignableFrom(type)) {
					t = (T)row.getDate(column);
				}

				if (t != null) {
					rt.add(t);
				}
			}
		} catch(Exception e) {
			Log.w(TAG, "findAllColumnListWithSQL Exception! sql=\"" + sql + "\"", e);
			return null;
		} finally {
			try {
				if(c != null && c.isClosed() == false) { c.close(); }
			} finally {
				db.close();
			}
		}
		return rt;
	}
	
	public List<Integer> findAllIds() {
		// Passes null sql and params straight through to db.query.
		return this.findAllColumnListWithSQL("id", Integer.class, null, null);
	}

	public <T> List<T> findAllColumnList(String column, Class<T> type) {
		return this.findAllColumnListWithSQL(column, type, null, null);
	}
	
	//
	// count
	//
	public <T extends DatabaseModel>int count() {
		String sql = String.format("SELECT COUNT(*) FROM %s", this._getTableName());
		return this.getNumWithSQL(sql);
	}
	public int getNumWithSQL(String sql) {
		Database db = Database.getInstance();
		// Stays -1 when the query returns no row, so -1 means either an error or no result.
		int rt = -1;
		open();
		Cursor c = null;
		try {
			c = db.select(sql);
			if(c.moveToNext()) {
				// Reads the first column, as COUNT(*) produces.
				rt = c.getInt(0);
			}
		} catch(Exception e) {
			Log.w(TAG, "getNumWithSQL Exception!", e);
			return -1;
		} finally {
			try {
				if(c != null && c.isClosed() == false) { c.close(); }
			} finally {
				db.close();
			}
		}
		return rt;
	}

	//
	// save
	//
	public boolean save() {
		return saveWithKeys(this.getValues());
	}
	protected boolean saveWithKeys(Values vals) {
		boolean rt = false;
		Database db = Database.getInstance();
		this.open();
		try {
			// The timestamps are set on the object before the write, so they stay changed even if
			// the write fails.
			this.updatedAt = new Date();
			if(this.newRecord) {
				this.createdAt = this.updatedAt;
			}
			vals.put("created_at", this.createdAt);
			vals.put("updated_at", this.updatedAt);
			
			if(this.newRecord) {
				// On an insert, the new id comes from the last inserted row. If the insert throws,
				// newRecord stays true and the next save tries another insert.
				db.insert(this._getTableName(), vals.getContentValues());
				this.id = db.getLastInsertedId();
				this.newRecord = false;				
			} else {
				if (this.useId) {
					db.update(this._getTableName(), vals.getContentValues(), "id=" + this.id);
				} else {
					// With useId false the update passes no where clause.
					db.update(this._getTableName(), vals.getContentValues(), null);
				}
			}
			rt = true;
		} catch(Exception e) {
			Log.w(TAG, "saveWithKey Exception!", e);
		} finally {
			db.close();
		}
		return rt;
	}

	//
	// update or insert
	//
	/** 
	 * 重複キーがあるとき、更新 (REPLACE)
	 */
	public boolean updateInsert() {
		return updateInsertWithKeys(this.getValues());
	}
	protected boolean updateInsertWithKeys(Values vals) {
		boolean rt = false;
		Database db = Database.getInstance();
		this.open();
		try {
			// createdAt is always reset to now, including for existing records.
			this.updatedAt = new Date();
			this.createdAt = this.updatedAt;
			vals.put("created_at", this.createdAt);
			vals.put("updated_at", this.updatedAt);
			// The id is included only for a loaded record that uses ids, so the replace targets
			// that row; otherwise a new row is written.
			if(!this.newRecord) {
				if (this.useId) {
					vals.put("id", this.getId());
				}
			}
			db.replace(this._getTableName(), vals.getContentValues());
			this.id = db.getLastInsertedId();
			this.newRecord = false;				
			rt = true;
		} catch(Exception e) {
			Log.w(TAG, "updateInsertWithKey Exception!", e);
		} finally {
			db.close();
		}
		return rt;
	}


	//
	// exec
	//
	public boolean exec(String sql) {
		return exec(sql, null);
	}
	public boolean exec(String sql, String ... params) {
		Database db = Database.getInstance();
		this.open();
		try {
			db.exec(sql, params);
		} catch(Exception e) {
			Log.w(TAG, "exec Exception!", e);
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	//
	// delete
	//
	public boolean delete() {
		boolean rt = false;
		// deleteRelatedTables runs first; if it returns false, nothing is deleted from this table.
		if(!this.deleteRelatedTables()) { return rt; }
		Database db = Database.getInstance();
		this.open();
		try {
			String sql = "DELETE FROM " + this._getTableName() + " WHERE id=" + this.id;
			db.exec(sql);
		} catch(Exception e) {
			Log.w(TAG, "delete Exception!", e);
			return false;
		} finally {
			db.close();
		}
		rt = true;
		return rt;
	}
	public <T extends DatabaseModel>boolean deleteWithArray(List<? extends DatabaseModel> models) {
		boolean rt = false;
		// Every model's related-table cleanup must succeed before the main delete. If one fails,
		// cleanups already done for earlier models are not undone.
		for(DatabaseModel m : models) {
			if(!m.deleteRelatedTables()) {
				return rt;
			}
		}
		List<String> ids = new ArrayList<String>();
		for(DatabaseModel m : models) {
			ids.add(String.valueOf(m.id));
		}
		// The rows are deleted from this model's table, whatever the runtime class of the listed
		// models.
		String sql = String.format("DELETE FROM %s WHERE id in (%s)", this._getTableName(), TextUtils.join(",", ids));
		Database db = Database.getInstance();
		this.open();
		try {
			db.exec(sql);
		} catch(Exception e) {
			Log.w(TAG, "deleteWithArray Exception!", e);
			return rt;
		} finally {
			db.close();
		}
		rt = true;
		return rt;
	}
	public <T>boolean deleteWithColumnList(String column, Collection<T> list) {
		// A null or empty collection returns true without opening the database.
		if(list == null || list.size() == 0) { return true; }
		Database db = Database.getInstance();
		this.open();

		try {
			// Issues one delete per value, with the value bound as a string. An error stops the
			// loop, and earlier deletes are kept.
			for (T t : list) {
				db.delete(this._getTableName(), column + " = ?", new String[]{String.valueOf(t)});
			}
		} catch(Exception e) {
			Log.w(TAG, "deleteWithColumnList Exception!", e);
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	/**
	 * Subclasses override this to remove dependent rows; returning false stops delete and
	 * deleteWithArray.
	 */
	public boolean deleteRelatedTables() {
		return true;
	}
	public boolean deleteAll() {
		Database db = Database.getInstance();
		this.open();
		try {
			String sql = "DELETE FROM " + this._getTableName();
			db.exec(sql);
		} catch(Exception e) {
			Log.w(TAG, "deleteAll Exception!", e);
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	//
	// transaction
	//
	public boolean beginTransaction() {
		Database db = Database.getInstance();
		this.open();
		boolean rt = false;
		try {
			db.beginTransaction();
			rt = true;
		} catch(Exception e) {
			// the database stays open on success until commit or rollback
			db.close();
			Log.w(TAG, "beginTransaction Exception!", e);
		}
		return rt;
	}
	public boolean commit() {
		Database db = Database.getInstance();
		try {
			db.commit();
		} catch(Exception e) {
			Log.w(TAG, "commit Exception!", e);
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	public boolean rollback() {
		Database db = Database.getInstance();
		try {
			db.rollback();
		} catch(Exception e) {
			Log.w(TAG, "commit Exception!", e);
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	
	//
	// for attachment databases
	//
	public void copyMetadata(DatabaseModel src) {
		this.newRecord = src.newRecord;
		this.id = src.id;
		this.createdAt = src.createdAt;
		this.updatedAt = src.updatedAt;
		this.useId = src.useId;
		
		this.attachPath = src.attachPath;
		this.attachAlias = src.attachAlias;
	}
	public void changeDbPathAndAlias(String attachPath, String attachAlias) {
		this.attachPath = attachPath;
		this.attachAlias = attachAlias;
	}
}
