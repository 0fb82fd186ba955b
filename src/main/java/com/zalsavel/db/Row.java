/*
 * Reads typed values from the current row of a Cursor that the caller has already positioned; the
 * Row itself never moves the cursor. Public getters look a column up by name and return a fallback
 * when it is absent: 0, the given default, or null. Private getters take an index and do the
 * conversion. Booleans are stored as numbers, dates as strings parsed by DBDate, and lists as
 * comma-separated text.
 */
package com.zalsavel.db;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Row {
	private Cursor cursor;

	public Row(Cursor c) {
		this.cursor = c;
	}
	
	Integer getInt(int idx) {
		return cursor.getInt(idx);
	}

	private Integer getInteger(int idx) {
		// Unlike getInt, a SQL NULL gives null here instead of a number.
		return cursor.isNull(idx) ? null : cursor.getInt(idx);
	}

	private Long getLong(int idx) {
		return cursor.getLong(idx);
	}

	private Float getFloat(int idx) {
		return cursor.getFloat(idx);
	}
	
	private Double getDouble(int idx) {
		return cursor.getDouble(idx);
	}

	private Boolean getBoolean(int idx) {
		// SQLiteで論理型は数値型で格納している
		Integer i = cursor.getInt(idx);		
		// Any non-zero value reads as true; for example, 2 gives true and 0 gives false.
		return (i == null) ? null : ((i != 0) ? true : false);
	}

	private String getString(int idx) {
		String rt = cursor.getString(idx);
		return (rt == null) ? null : rt;
	}
	
	private Date getDate(int idx) {
		String sdate = getString(idx);
		// A null column gives a null Date without calling DBDate.
		return (sdate != null) ? DBDate.toDate(sdate) : null;
	}

	private <T> List<T> getList(int idx, Class<T> type) {
		List<T> rt = new ArrayList<T>();
		String str = getString(idx);
		if(str != null) {
			// Example: "1,2,3" read as Integer gives [1, 2, 3]. A non-numeric item makes
			// Integer.valueOf throw.
			for(String item : TextUtils.split(str, ",")) { 
				if(type == Integer.class) {
					rt.add((T)Integer.valueOf(item));
				} else {
					rt.add((T)item);
				}
			}
		}
		return rt;
	}
	
	public Integer getInt(String name) {
		int num = cursor.getColumnIndex(name);
		// A missing column gives 0, the same as a stored zero; use getInteger to tell them apart.
		return (num != -1) ? getInt(num) : 0;
	}
	
	public Integer getInt(String name, Integer defval) {
		int num = cursor.getColumnIndex(name);
		return (num != -1) ? getInt(num) : defval;
	}

	public Integer getInteger(String name) {
		int num = cursor.getColumnIndex(name);
		// Returns null both for a missing column and for a SQL NULL.
		return (num != -1) ? getInteger(num) : null;
	}

	public Long getLong(String name) {
		int num = cursor.getColumnIndex(name);
		return (num != -1) ? getLong(num) : 0;
	}
	
	public Long getLong(String name, Long defval) {
		int num = cursor.getColumnIndex(name);
		return (num != -1) ? getLong(num) : defval;
	}
	
	public Float getFloat(String name) {
		int num = cursor.getColumnIndex(name);
		return (num != -1) ? getFloat(num) : 0;
	}
	
	public Float getFloat(String name, Float defval) {
		int num = cursor.getColumnIndex(name);
		return (num != -1) ? getFloat(num) : defval;
	}

	public Double getDouble(String name) {
		int num = cursor.getColumnIndex(name);
		return (num != -1) ? getDouble(num) : 0;
	}

	public Double getDouble(String name, Double defval) {
		int num = cursor.getColumnIndex(name);
		return (num != -1) ? getDouble(num) : defval;
	}

	public Boolean getBoolean(String name) {
		int num = cursor.getColumnIndex(name);
		// A missing column gives null rather than false.
		return (num != -1) ? getBoolean(num) : null;		
	}
	
	public String getString(String name) {
		int num = cursor.getColumnIndex(name);
		return (num != -1) ? getString(num) : null;
	}

	public Date getDate(String name) {
		int num = cursor.getColumnIndex(name);
		return (num != -1) ? getDate(num) : null;
	}

	public List<Integer> getIntegerList(String name) {
		int num = cursor.getColumnIndex(name);
		return (num != -1) ? getList(num, Integer.class) : null;
	}
	
	public List<String> getStringList(String name) {
		int num = cursor.getColumnIndex(name);
		return (num != -1) ? getList(num, String.class) : null;
	}
}
