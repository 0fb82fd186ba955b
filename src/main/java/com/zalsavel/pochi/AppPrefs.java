package com.zalsavel.pochi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリの設定 (SharedPreferences)
 */
public class AppPrefs {
	private static final String PREFS_NAME = "app_prefs";

	private static SharedPreferences getPrefs() {
		return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String get(String key) {
		return getPrefs().getString(key, null);
	}

	public static void put(String key, String value) {
		getEditor().putString(key, value).apply();
	}

	public static void delete(String key) {
		getEditor().remove(key).apply();
	}

	public static int getInt(String key) {
		return getPrefs().getInt(key, 0);
	}

	public static long getLong(String key) {
		return getPrefs().getLong(key, 0L);
	}

	public static float getFloat(String key) {
		return getPrefs().getFloat(key, 0.0f);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public static boolean contains(String key) {
		return getPrefs().contains(key);
	}

	public static SharedPreferences.Editor getEditor() {
		return getPrefs().edit();
	}

	/**
	 * 値の型に合わせて editor に書く。null はキーの削除、Locale などその他の型は文字列で書く。
	 */
	public static SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, Object value) {
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, value.toString());
		}
		return editor;
	}

	/**
	 * すべての設定を消す (App.reset)
	 */
	static void clear() {
		getEditor().clear().commit();
	}
}
