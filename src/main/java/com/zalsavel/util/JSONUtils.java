package com.zalsavel.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON文字列パースユーティリティ
 */
public class JSONUtils {

	private static final String TAG = "JSONUtils";

	/**
	 * JSON文字列取得.
	 * @param obj JSONオブジェクト
	 * @param key キー名
	 * @return 文字列値／値が無いかnullの時null.
	 */
	public static String readString(JSONObject obj, String key) {

		String str = null;
		try {
			// isNull is true both for a missing key and for JSON null, so either returns null
			// without logging.
			if(obj.isNull(key) == false) {
				str = obj.getString(key);
			}
		} catch (JSONException e) {
			Log.e(TAG, "failed to parse JSON. " + key, e);
		}
		return str;
	}

	/**
	 * int値(0/1)をbooleanとして取得.
	 * @param obj JSONオブジェクト
	 * @param key キー名
	 * @param defaultValue 値がないとき、または0/1以外のときのデフォルト値
	 * @return boolean値
	 */
	public static boolean readBooleanFromInt(JSONObject obj, String key, boolean defaultValue) {

		if(obj.isNull(key) == false) {
			try {
				int n = obj.getInt(key);
				// Any value other than 0 or 1, a missing key, or a parse failure leaves
				// defaultValue unchanged.
				if( n == 0 ) {
					defaultValue = false;
				} else if( n == 1 ) {
					defaultValue = true;
				}
			} catch(JSONException e) {
				Log.e(TAG, "failed to parse JSON. " + key, e);
			}
		}
		return defaultValue;
	}
}
