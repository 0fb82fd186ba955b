/*
 * Appends tagged text to a per-day log file in a configurable directory, only while logging is
 * switched on. All settings are static, so they apply to the whole process.
 */
package com.zalsavel.placeengine;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;

/**
 * ログ機能を提供するクラス。
 */
final class PeLogger {
	private static final String TAG = "PELib";
	private static String sLoggingDirectory =
			"/sdcard/placeengine/log/";
	private static boolean sIsLogging = false;
	private PeLogger() {
	}

	/**
	 * 使用ログの保存先のディレクトリを返す
	 *
	 * @return ディレクトリのパス
	 */
	static String getLoggingDir() {
		return sLoggingDirectory;
	}
	/**
	 * 使用ログの保存先のディレクトリを設定する。
	 *
	 * @param pathname ディレクトリのパス
	 */
	static void setLoggingDir(String pathname) {
		sLoggingDirectory = pathname;
	}
	/**
	 * ログを取るか
	 *
	 * @param enable ログを取るか
	 */
	static void setLoggingEnabled(boolean enable) {
		sIsLogging = enable;
	}
	/**
	 * ログを取るか
	 *
	 * @return ログを取る場合true
	 */
	static boolean isLoggingEnabled() {
		return sIsLogging;
	}


	static void logging(String tag, String logData) {
		if (sIsLogging == false)
			return;

		Date now = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(now);

		// Calendar.MONTH counts from 0, hence the +1, so March becomes 03 in the zero-padded
		// yyyymmdd name.
		String fileName = String.format("pe%04d%02d%02d.log", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DATE));

		FileWriter fw = null;
		try {
			File log_dir = new File(sLoggingDirectory);
			File log_file = new File(sLoggingDirectory, fileName);
			if (log_dir.exists() == false) {
				// Missing parent directories are created on first write.
				log_dir.mkdirs();
			}
			// Append mode adds each call to the same day's file instead of overwriting it.
			fw = new FileWriter(log_file, true);
			fw.write(tag + ": " + logData);
		} catch (Exception e) {
			// Failures are written only to the Android log and never reach the caller.
			Log.w(TAG, "Logging Failed", e);
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
