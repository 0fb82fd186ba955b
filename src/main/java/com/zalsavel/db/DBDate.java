package com.zalsavel.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DBに格納する日時の文字列形式。
 * SQLite の julianday() と CURRENT_TIMESTAMP に合わせて UTC の "yyyy-MM-dd HH:mm:ss.SSS" で書き、
 * 文字列の大小が日時の前後と一致する。読み込みはミリ秒なしの形式も受け付ける。
 */
public class DBDate {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String FORMAT_SECONDS = "yyyy-MM-dd HH:mm:ss";

	private static SimpleDateFormat format(String pattern) {
		// SimpleDateFormat はスレッドセーフでないので呼び出し毎に作る
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	public static String toString(Date date) {
		return format(FORMAT).format(date);
	}

	/**
	 * 解釈できない文字列は null を返す。
	 */
	public static Date toDate(String str) {
		try {
			return format(str.length() > FORMAT_SECONDS.length() ? FORMAT : FORMAT_SECONDS).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
