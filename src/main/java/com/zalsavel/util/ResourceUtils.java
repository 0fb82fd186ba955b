package com.zalsavel.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * リソース関連のユーティリティ
 */
public class ResourceUtils {

	/**
	 * raw リソースを destPath のファイルへコピーする。既存のファイルは上書きする。
	 */
	public static void extract(Context context, int rawResId, String destPath) throws IOException {
		InputStream in = context.getResources().openRawResource(rawResId);
		try {
			OutputStream out = new FileOutputStream(destPath);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
