package com.zalsavel.pochi;

import java.io.File;
import java.io.IOException;

/**
 * アプリのディレクトリを提供するクラス
 */
public class AppDir {

	public static File getFilesDir() {
		return App.getContext().getFilesDir();
	}

	public static File getCacheDir() {
		return App.getContext().getCacheDir();
	}

	/**
	 * ダウンロードした画像などのキャッシュ
	 */
	public static File getDownloadCacheDir() {
		return makeDir(new File(getCacheDir(), "download"));
	}

	/**
	 * 一時ファイル用
	 */
	public static File getTempDir() {
		return makeDir(new File(getCacheDir(), "temp"));
	}

	/**
	 * 一時ディレクトリに空のファイルを作って返す。suffix が null なら ".tmp"。
	 */
	public static File getTempFile(String prefix, String suffix) {
		try {
			return File.createTempFile(prefix, suffix, getTempDir());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static File makeDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
