package com.zalsavel.util;

import android.text.TextUtils;

/**
 * 数値を扱うユーティリティクラスです。
 *
 */
public class NumberUtils {

	/**
	 * 文字列を数値に変換します。
	 * @param numberStr 数値を表す文字列
	 * @param defaultValue 変換できそうもない場合の値
	 * @return 変換した整数値
	 * @see Integer#parseInt(String)
	 */
	public static int toInt(String numberStr, int defaultValue) {
		int ret = defaultValue;
		if(!TextUtils.isEmpty(numberStr)) {
			try {
				// Null or empty input skips parsing. Surrounding spaces, a decimal point, or a
				// value past int range such as "2147483648" yield defaultValue.
				ret = Integer.parseInt(numberStr);
			} catch(NumberFormatException e) {
			}
		}
		return ret;
	}
	
	/**
	 * 文字列を数値に変換します。変換できない場合は0を返します。
	 * @param numberStr 数値を表す文字列
	 * @return 変換した整数値
	 * @see Integer#parseInt(String)
	 */
	public static int toInt(String numberStr) {
		return (toInt(numberStr, 0));
	}

	
	/**
	 * 文字列を数値に変換します。
	 * @param numberStr 数値を表す文字列
	 * @param defaultValue 変換できそうもない場合の値
	 * @return 変換した整数値
	 * @see Long#parseLong(String)
	 */
	public static long toLong(String numberStr, long defaultValue) {
		long ret = defaultValue;
		if(!TextUtils.isEmpty(numberStr)) {
			try {
				// Same rules at long range; a trailing "L" is not accepted and yields
				// defaultValue.
				ret = Long.parseLong(numberStr);
			} catch(NumberFormatException e) {
			}
		}
		return ret;
	}
	
	/**
	 * 文字列を数値に変換します。変換できない場合は0を返します。
	 * @param numberStr 数値を表す文字列
	 * @return 変換した整数値
	 * @see Long#parseLong(String)
	 */
	public static long toLong(String numberStr) {
		return (toLong(numberStr, 0L));
	}
	
	private NumberUtils() {
		
	}
	
}
