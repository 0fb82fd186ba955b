package com.zalsavel.util;

import java.nio.charset.Charset;

/**
 * Base64 エンコード (Basic認証ヘッダ、マルチパートの base64 本文用)
 */
public class Base64 {

	/**
	 * UTF-8 の文字列を改行なしでエンコードする。
	 */
	public static String encode(String str) {
		return android.util.Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), android.util.Base64.NO_WRAP);
	}

	/**
	 * buf の先頭 len バイトをエンコードし、lineLength 文字ごとに CRLF を入れる。
	 * 満たない最終行には改行を付けない。
	 */
	public static String encode(byte[] buf, int len, int lineLength) {
		String s = android.util.Base64.encodeToString(buf, 0, len, android.util.Base64.NO_WRAP);
		StringBuilder sb = new StringBuilder(s.length() + s.length() / lineLength * 2 + 2);
		for (int i = 0; i < s.length(); i += lineLength) {
			int end = Math.min(i + lineLength, s.length());
			sb.append(s, i, end);
			if (end - i == lineLength) {
				sb.append("\r\n");
			}
		}
		return sb.toString();
	}
}
