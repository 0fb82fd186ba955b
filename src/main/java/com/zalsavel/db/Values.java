package com.zalsavel.db;

import android.content.ContentValues;

import java.util.Date;

/**
 * DatabaseModel.getValues() が返す列と値の組。
 * 日時は DBDate の文字列、真偽値は 1/0 の整数で格納する。null は NULL として書く。
 */
public class Values {
	private final ContentValues cv = new ContentValues();

	public void put(String key, String value) {
		cv.put(key, value);
	}

	public void put(String key, Integer value) {
		cv.put(key, value);
	}

	public void put(String key, Long value) {
		cv.put(key, value);
	}

	public void put(String key, Float value) {
		cv.put(key, value);
	}

	public void put(String key, Double value) {
		cv.put(key, value);
	}

	public void put(String key, Boolean value) {
		// SQLiteで論理型は数値型で格納している (Row.getBoolean)
		cv.put(key, (value == null) ? null : (value ? 1 : 0));
	}

	public void put(String key, Date value) {
		cv.put(key, (value == null) ? null : DBDate.toString(value));
	}

	public ContentValues getContentValues() {
		return cv;
	}
}
