/*
 * Converts Japanese text between hiragana and katakana, half-width and full-width katakana, and
 * half-width and full-width ASCII letters and digits. It also strips half-width and ideographic
 * spaces and reports whether the default locale's language is Japanese. The hiragana/katakana and
 * ASCII conversions shift each char in a fixed code range by a constant offset. The katakana width
 * conversions instead match substrings against the shared two-column table. Every method is
 * static; the conversion methods return null for null input, while the space methods return an
 * empty string.
 */
package com.zalsavel.util;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 日本語文字を扱うユーティリティクラスです。<br>
 * 日本語端末かどうかの判定とスペースおよび全角半角処理を行います。
 *
 */
public final class JapaneseUtils {

	/**
	 * Private so the class cannot be instantiated.
	 */
	private JapaneseUtils() {
	}

	/**
	 * ひらがな-カタカナの文字コード値のオフセット値です。
	 */
	public static final int HIRAGANA_KATAKANA_OFFSET = 0x60;

	// 半角記号 - 全角記号変換テーブルです。
	// 1文字目に半角記号、2文字目に全角記号を設定してください。
	private static final String[][] KANA_HANKAKU_ZENKAKU_TABLE = {
		{ "ｶﾞ", "ガ" }, { "ｷﾞ", "ギ" }, { "ｸﾞ","グ" }, { "ｹﾞ", "ゲ" }, { "ｺﾞ", "ゴ" },
		{ "ｻﾞ", "ザ" }, { "ｼﾞ", "ジ" }, { "ｽﾞ", "ズ" }, { "ｾﾞ", "ゼ" }, { "ｿﾞ", "ゾ" },
		{ "ﾀﾞ", "ダ" }, { "ﾁﾞ", "ヂ" }, { "ﾂﾞ", "ヅ" }, { "ﾃﾞ", "デ" }, { "ﾄﾞ", "ド" },
		{ "ﾊﾞ", "バ" }, { "ﾋﾞ", "ビ" }, { "ﾌﾞ", "ブ" }, { "ﾍﾞ", "ベ" }, { "ﾎﾞ", "ボ" },
		{ "ﾊﾟ", "パ" }, { "ﾋﾟ", "ピ" }, { "ﾌﾟ", "プ" }, { "ﾍﾟ", "ペ" }, { "ﾎﾟ", "ポ" },
		{ "ｳﾞ", "ヴ" }, { "ｱ", "ア" }, { "ｲ", "イ" }, { "ｳ", "ウ" }, { "ｴ", "エ" },
		{ "ｵ", "オ" }, { "ｶ", "カ" }, { "ｷ", "キ" }, { "ｸ", "ク" }, { "ｹ", "ケ" },
		{ "ｺ", "コ" }, { "ｻ", "サ" }, { "ｼ", "シ" }, { "ｽ", "ス" }, { "ｾ", "セ" },
		{ "ｿ", "ソ" }, { "ﾀ", "タ" }, { "ﾁ", "チ" }, { "ﾂ", "ツ" }, { "ﾃ", "テ" },
		{ "ﾄ", "ト" }, { "ﾅ", "ナ" }, { "ﾆ", "ニ" }, { "ﾇ", "ヌ" }, { "ﾈ", "ネ" },
		{ "ﾉ", "ノ" }, { "ﾊ", "ハ" }, { "ﾋ", "ヒ" }, { "ﾌ", "フ" }, { "ﾍ", "ヘ" },
		{ "ﾎ", "ホ" }, { "ﾏ", "マ" }, { "ﾐ", "ミ" }, { "ﾑ", "ム" }, { "ﾒ", "メ" },
		{ "ﾓ", "モ" }, { "ﾔ", "ヤ" }, { "ﾕ", "ユ" }, { "ﾖ", "ヨ" }, { "ﾗ", "ラ" },
		{ "ﾘ", "リ" }, { "ﾙ", "ル" }, { "ﾚ", "レ" }, { "ﾛ", "ロ" }, { "ﾜ", "ワ" },
		{ "ｦ", "ヲ" }, { "ﾝ", "ン" }, { "ｧ", "ァ" }, { "ｨ", "ィ" }, { "ｩ", "ゥ" },
		{ "ｪ", "ェ" }, { "ｫ", "ォ" }, { "ｬ", "ャ" }, { "ｭ", "ュ" }, { "ｮ", "ョ" },
		{ "ｯ", "ッ" }, { "｡", "。" }, { "｢", "「" }, { "｣", "」" }, { "､", "、" },
		{ "･", "・" }, { "ｰ", "ー" }, { "", "" } };

	/**
	 * 言語設定がセットされた端末かどうかを判定します。
	 * @return 言語設定が日本語の場合はtrue、それ以外はfalseです。
	 */
	public static boolean isJapanese() {
		// Only the language code is compared, so any Japanese locale such as ja_JP matches
		// regardless of region.
		return Locale.getDefault().getLanguage().equals(
				Locale.JAPANESE.getLanguage());
	}

	/**
	 * ひらがなを全角カタカナに変換します。<br>
	 * 全角ひらがな以外の文字は変換しません。
	 * @param str ひらがなを含む文字列。
	 * @return ひらがなを全角カタカナに変換した文字列。
	 *          nullの場合はnullを返します。
	 */
	public static String hiraganaToKatakana(CharSequence str) {
		String ret = null;
		if (str != null) {
			StringBuilder buf = new StringBuilder(str);
			for (int i = 0; i < buf.length(); i++) {
				char c = buf.charAt(i);
				// 0x3041(ぁ) から 0x3093(ん) までの文字をカタカナに変換する。
				if ('\u3041' <= c && c <= '\u3093') {
					// Adding 0x60 moves each hiragana onto its katakana: ぁ 0x3041 becomes ァ 0x30A1
					// and ん 0x3093 becomes ン 0x30F3, while chars outside the range are copied
					// unchanged.
					buf.setCharAt(i, (char) (c + HIRAGANA_KATAKANA_OFFSET));
				}
			}
			ret = buf.toString();
		}
		return ret;
	}

	/**
	 * カタカナをひらがなに変換します。<br>
	 * カタカナ以外の文字は変換しません。
	 * @param str カタカナを含む文字列。
	 * @return カタカナをひらがなに変換した文字列。
	 *          nullの場合はnullを返します。
	 */
	public static String katakanaToHiragana(CharSequence str) {
		String ret = null;
		if (str != null) {
			StringBuilder buf = new StringBuilder(str);
			for (int i = 0; i < buf.length(); i++) {
				char c = buf.charAt(i);
				// 0x30A1(ァ) から 0x30F3(ン) のカタカナをひらがなに変換する。
				if ('\u30A1' <= c && c <= '\u30F3') {
					// Inverse of hiraganaToKatakana, so ァ 0x30A1 becomes ぁ 0x3041; ヴ 0x30F4, ヵ
					// 0x30F5 and ヶ 0x30F6 lie above this range and get fixed targets in the
					// branches below.
					buf.setCharAt(i, (char) (c - HIRAGANA_KATAKANA_OFFSET));
				} else if (c == '\u30F5') { // ヵ は  か のひらがなに変換する。
					buf.setCharAt(i, ('\u304B'));
				} else if (c == '\u30F6') { // ヶは けのひらがなに変換する。
					buf.setCharAt(i, ('\u3051'));
				} else if (c == '\u30F4') { // ヴ ひらがなはない。「う」で代替する。
					buf.setCharAt(i, ('\u3046'));
				}
			}
			ret = buf.toString();
		}
		return ret;
	}

	/**
	 * 半角カナを全角カナに変換します。<br>
	 * カナ文字以外は変換しません。
	 * @param str 変換対象文字列。
	 * @return 変換した文字列を返します。
	 *          strがnullの場合はnullを返します。
	 */
	public static String hankakuKanaToZenkakuKana(String str) {
		String ret = null;
		if (str != null) {
			// The output is built apart from the input because a two-char half-width sequence can
			// become one full-width char, so indices in str and buf diverge.
			StringBuffer buf = new StringBuffer(str.length());
			for (int i = 0; i < str.length(); i++) {
				// カナ文字以外は変換しない。カナ文字のユニコード値範囲は0xFF61～0xFF9Fである。
				Character c = Character.valueOf(str.charAt(i));
				if (c.compareTo('\uFF61') >= 0
						&& c.compareTo('\uFF9F') <= 0) {
					int j;
					// Rows are scanned in table order and the first prefix match wins; voiced
					// pairs such as ｶﾞ come before their base char ｶ, so ｶﾞ yields ガ rather than カ
					// followed by a lone ﾞ.
					for (j = 0; j < KANA_HANKAKU_ZENKAKU_TABLE.length; j++) {
						// The length check skips the final empty row, since every string starts
						// with the empty string.
						if (KANA_HANKAKU_ZENKAKU_TABLE[j][0].length() > 0
								&& str.substring(i).startsWith(
											KANA_HANKAKU_ZENKAKU_TABLE[j][0])) {
							buf.append(KANA_HANKAKU_ZENKAKU_TABLE[j][1]);
							// Skips the extra chars the match consumed: for ｶﾞ the length is 2, so
							// i moves one further and the loop increment lands after ﾞ.
							i += KANA_HANKAKU_ZENKAKU_TABLE[j][0].length() - 1;
							break;
						}
					}
					// j reaches the table length only when no row matched, e.g. a lone ﾞ, which is
					// then copied as is.
					if (j >= KANA_HANKAKU_ZENKAKU_TABLE.length) {
						buf.append(c);
					}
				} else {
					buf.append(c); // カナ文字以外はそのままセットする。
				}
			}
			ret = buf.toString();
		}
		return ret;
	}

	/**
	 * 全角カナを半角カナに変換します。<br>
	 * カナ文字以外は変換しません。
	 * @param str 変換対象文字列。
	 * @return 変換した文字列を返します。
	 *          strがnullの場合はnullを返します。
	 */
	public static String zenkakuKanaToHankakuKana(String str) {
		String ret = null;
		if (str != null) {
			StringBuffer buf = new StringBuffer(str.length());
			for (int i = 0; i < str.length(); i++) {
				// カナ文字以外は変換しない。カナ文字のユニコード値範囲は0x30A1～0x30FCである。
				Character c = Character.valueOf(str.charAt(i));
				if (c.compareTo('\u30A1') >= 0
						&& c.compareTo('\u30FC') <= 0) {
					int j;
					// Here the full-width column is matched, and each full-width entry is a single
					// char, so i is not advanced further; ガ hits its row first and becomes the
					// two-char ｶﾞ.
					for (j = 0; j < KANA_HANKAKU_ZENKAKU_TABLE.length; j++) {
						if (KANA_HANKAKU_ZENKAKU_TABLE[j][1].length() > 0
								&& str.substring(i).startsWith(
											KANA_HANKAKU_ZENKAKU_TABLE[j][1])) {
							buf.append(KANA_HANKAKU_ZENKAKU_TABLE[j][0]);
							break;
						}
					}
					// Katakana in range that have no row, such as ヵ, are appended unchanged.
					if (j >= KANA_HANKAKU_ZENKAKU_TABLE.length) {
						buf.append(c);
					}
				} else {
					buf.append(c); // カナ文字以外はそのままセットする。
				}
			}
			ret = buf.toString();
		}
		return ret;
	}

	/**
	 * 半角英数字を全角に変換します。
	 * @param str 半角英数字を含む文字列
	 * @return 半角英数字を全角に変換した文字列。
	 *          nullの場合はnullを返します。
	 */
	public static String hankakuEnglishToZenkakuEnglish(String str) {
		String ret = null;
		if (str != null) {
			StringBuilder buf = new StringBuilder(str);
			for (int i = 0; i < buf.length(); i++) {
				int c = buf.charAt(i);
				if ((c >= '0' && c <= '9') // 数字
						|| (c >= 'A' && c <= 'Z') // 英大文字
						|| (c >= 'a' && c <= 'z')) { // 英小文字
					// 0xFEE0 is the distance from ASCII to the full-width forms: 'A' 0x41 becomes
					// 'Ａ' 0xFF21 and '0' 0x30 becomes '０' 0xFF10; symbols and spaces stay as they
					// are.
					buf.setCharAt(i, (char) (0xFEE0 + c));
				}
			}
			ret = buf.toString();
		}
		return ret;
	}

	/**
	 * 全角英数字を半角に変換します。<br>
	 * 全角英数字以外の文字は変換しません。
	 * @param str 全角英数字を含む文字列
	 * @return 全角英数字を半角に変換した文字列。
	 *          strがnullの場合はnullを返します。
	 */
	public static String zenkakuEnglishToHankakuEnglish(String str) {
		String ret = null;
		if (str != null) {
			StringBuilder buf = new StringBuilder(str);
			for (int i = 0; i < buf.length(); i++) {
				int c = buf.charAt(i);
				if ((c >= '０' && c <= '９') // 全角数字
						|| (c >= 'Ａ' && c <= 'Ｚ') // 全角英大文字
						|| (c >= 'ａ' && c <= 'ｚ')) { // 全角英小文字
					// Inverse shift, e.g. 'ａ' 0xFF41 minus 0xFEE0 gives 'a' 0x61.
					buf.setCharAt(i, (char) (c - 0xFEE0));
				}
			}
			ret = buf.toString();
		}
		return ret;
	}

	/**
	 * 文字列の先頭および後続にあるスペースを削除します。<br>
	 * スペースは全角半角両方対応。先頭および後続の文字以外のスペースは削除しません。
	 * @param str trim対象文字列。
	 * @return trimした結果の文字列を返します。文字列がnullの場合は空文字を返します。
	 * @see #removeSpaces(String)
	 * @see #trimHeadSpaces(String)
	 * @see #trimTailSpaces(String)
	 */
	public static String trimSpaces(String str) {
		String ret = "";
		// Null and empty input both skip the regex and yield "".
		if (!TextUtils.isEmpty(str)) {
			// スペース文字は「半角スペース」、「全角スペース」
			Pattern p = Pattern.compile("^[\\s　]*|[\\s　]*$");
			String s = p.matcher(str).replaceAll("");
			if (s != null) {
				ret = s;
			}
		}
		return ret;
	}

	/**
	 * 文字列の先頭にあるスペースを削除します。<br>
	 * スペースは全角半角両方対応。
	 * @param str トリム対象文字列。
	 * @return トリムした結果の文字列を返します。文字列がnullの場合は空文字を返します。
	 * @see #removeSpaces(String)
	 * @see #trimSpaces(String)
	 * @see #trimTailSpaces(String)
	 */
	public static String trimHeadSpaces(String str) {
		String ret = "";
		if (!TextUtils.isEmpty(str)) {
			// スペース文字は「半角スペース」、「全角スペース」
			Pattern p = Pattern.compile("^[\\s　]*");
			String s = p.matcher(str).replaceAll("");
			if (s != null) {
				ret = s;
			}
		}
		return ret;
	}

	/**
	 * 文字列の後続にあるスペースを削除します。<br>
	 * スペースは全角半角両方対応。
	 * @param str トリム対象文字列。
	 * @return トリムした結果の文字列を返します。文字列がnullの場合は空文字を返します。
	 * @see #removeSpaces(String)
	 * @see #trimSpaces(String)
	 * @see #trimHeadSpaces(String)
	 */
	public static String trimTailSpaces(String str) {
		String ret = "";
		if (!TextUtils.isEmpty(str)) {
			// スペース文字は「半角スペース」、「全角スペース」
			Pattern p = Pattern.compile("[\\s　]*$");
			String s = p.matcher(str).replaceAll("");
			if (s != null) {
				ret = s;
			}
		}
		return ret;
	}

	/**
	 * 文字列からすべてのスペースを削除します。<br>
	 * スペースは全角半角両方対応。
	 * @param str スペース削除対象文字列。
	 * @return スペースを削除した文字列。文字列がnullの場合は空文字を返します。
	 * @see #trimHeadSpaces(String)
	 * @see #trimSpaces(String)
	 * @see #trimTailSpaces(String)
	 */
	public static String removeSpaces(String str) {
		String ret = "";
		if (!TextUtils.isEmpty(str)) {
			// スペース文字は「半角スペース」、「全角スペース」
			Pattern p = Pattern.compile("[\\s　]*");
			String s = p.matcher(str).replaceAll("");
			if (s != null) {
				ret = s;
			}
		}
		return ret;
	}

}
