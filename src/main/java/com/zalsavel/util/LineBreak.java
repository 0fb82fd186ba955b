package com.zalsavel.util;

import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 禁則文字を含めて、文字列を改行区切りで取得するUtilityクラスです。
 */
public class LineBreak {
	
	/**
	 * 文字数オーバーによる折り返しを行い、指定された幅で収まるようにします。<br>
	 * 禁則文字を含め単語の途中での区切りは行いません。<br>
	 * 
	 * @param str 対象文字列
	 * @param paint 指定の幅で収まるかチェックするためのPaint
	 * @param width 折り返し幅
	 * @param trimLines 折り返し後の各テキストの行頭および行末のスペースを削除する(true) / しない(false)
	 * 
	 * @return　各行をまとめたリスト。<br>
	 * 　　　　（戻り値：null の場合　テキストは空）
	 */	
	public static List<String> take(String str, TextPaint paint, int width, boolean trimLines) {
		// Null or empty input returns null, never an empty list, so callers must check.
		ArrayList<String> result = null;
		
		if (TextUtils.isEmpty(str) == false) {
			
			String targetStr = str;
			
			// StaticLayout decides the break positions for this paint and width. This method only
			// cuts the string at those positions.
			StaticLayout lo = new StaticLayout(targetStr, paint, width,
					Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			
			result = new ArrayList<String>();
			String text;
			for (int i = 0; i < lo.getLineCount(); i++) {
				// 分割位置を取得
				if (i < (lo.getLineCount() - 1)) {
					// Each line runs up to the next line's start, so trailing spaces and a forced
					// '\n' stay at the end of the earlier line until trimmed.
					text = targetStr.substring(lo.getLineStart(i), lo.getLineStart(i + 1));
				} else {
					text = targetStr.substring(lo.getLineStart(i));
				}
				if (trimLines) {
					// 折り返し後の各テキストの行頭および行末のスペースを削除する
					text = JapaneseUtils.trimSpaces(text);
				}
				result.add(text);
			}
		}
		
		return result;
		
	}
	
	/**
	 * 文字数オーバーによる折り返しを行い、指定された幅で収まるようにします。<br>
	 * 禁則文字を含め単語の途中での区切りは行いません。<br>
	 * 折り返し後の各テキストの行頭および行末のスペースは削除します。
	 * 
	 * @param str 対象文字列
	 * @param paint 指定の幅で収まるかチェックするためのPaint
	 * @param width 折り返し幅
	 * 
	 * @return　各行をまとめたリスト。<br>
	 * 　　　　（戻り値：null の場合　テキストは空）
	 */	
	public static List<String> take(String str, TextPaint paint, int width) {
		return take(str, paint, width, true);
	}
	
	/**
	 * 文字数オーバーによる折り返しを行い、指定された幅で収まるようにします。<br>
	 * 半角の英単語内で途中のスペースは無視されます。<br>
	 * 読みやすさとは引き換えに幅を可能な限り狭くします。<br>
	 * 
	 * @param str 対象文字列
	 * @param paint 指定の幅で収まるかチェックするためのPaint
	 * @param width 折り返し幅
	 * 
	 * @return　各行をまとめたリスト。<br>
	 * 　　　　（戻り値：null の場合　テキストは空）
	 */	
	public static List<String> takeAggressively(String str, TextPaint paint, int width) {
		return takeAggressively(str, paint, width, true);
	}
	
	/**
	 * 文字数オーバーによる折り返しを行い、指定された幅で収まるようにします。<br>
	 * 半角の英単語内で途中のスペースは無視されます。<br>
	 * 読みやすさとは引き換えに幅を可能な限り狭くします。<br>
	 * 
	 * @param str 対象文字列
	 * @param paint 指定の幅で収まるかチェックするためのPaint
	 * @param width 折り返し幅
	 * @param trimLines 折り返し後の各テキストの行頭および行末のスペースを削除する(true) / しない(false)
	 * 
	 * @return　各行をまとめたリスト。<br>
	 * 　　　　（戻り値：null の場合　テキストは空）
	 */	
	public static List<String> takeAggressively(String str, TextPaint paint, int width, boolean trimLines) {
		// The order matters. trimSpaces turns null into "" first. Full-width spaces become
		// half-width so the patterns see them. Then a space between non-alphanumeric pairs becomes
		// a break: "東京 駅前" becomes "東京\n駅前", and "ab 東京" becomes "ab\n東京". Spaces between
		// half-width words stay.
		return take(JapaneseUtils.zenkakuEnglishToHankakuEnglish(JapaneseUtils.trimSpaces(str).replaceAll("　", " ")).
				replaceAll("([^A-Za-z0-9 ]{2}) ([^ ]{2})","$1\n$2").
				replaceAll("([A-Za-z0-9,]{2}) ([^A-Za-z0-9 ]{2})","$1\n$2"), 
				paint, width, trimLines);
	}
	
	/**
	 * 指定された幅パターンのうち最も効率のよい折り返しを行います。<br>
	 * 幅は普通、縮小、縮小空白なし、の順に狭くする（余白を大きくする x 行数を少なくする )ことを推奨します。<br>
	 * @param str 対象文字列
	 * @param paint 指定の幅で収まるかチェックするためのPaint
	 * @param orderedWidths 折り返し幅のパターン（順にリスト化する）
	 * @return 各行をまとめたリスト。<br>
	 * 　　　　（戻り値：null の場合　テキストは空）
	 */	
	public static List<String> take(String str, TextPaint paint, List<Integer> orderedWidths) {
		return takeWithWidths(str, paint, orderedWidths, true);
	}
	
	/**
	 * 指定された幅パターンのうち最も効率のよい折り返しを行います。<br>
	 * 幅は普通、縮小、縮小空白なし、の順に狭くすることを推奨します。<br>
	 * 半角の英単語内で途中のスペースは無視されます。<br>
	 * @param str 対象文字列
	 * @param paint 指定の幅で収まるかチェックするためのPaint
	 * @param orderedWidths 折り返し幅のパターン（順にリスト化する）
	 * 
	 * @return 各行をまとめたリスト。<br>
	 * 　　　　（戻り値：null の場合　テキストは空）
	 */	
	public static List<String> takeAggressively(String str, TextPaint paint, List<Integer> orderedWidths) {
		return takeWithWidths(str, paint, orderedWidths, false);
	}
	
	/**
	 * Tries each width and keeps the result with the smallest area: widest drawn line times line
	 * count. Here normal selects take; otherwise takeAggressively is used. An empty width list
	 * gives null.
	 */
	private static List<String> takeWithWidths(String str, TextPaint paint, List<Integer> orderedWidths, boolean normal) {
		List<String> result = null;
		
		if (TextUtils.isEmpty(str) == false) {
			List<String> lines;
			int width;
			// Starting at the maximum means the first measured candidate is always kept.
			float minArea = Float.MAX_VALUE;
			for (int i = 0; i < orderedWidths.size(); i++ ) {
				width = (orderedWidths.get(i)).intValue();
				if (normal) {
					lines = take(str, paint, width);
				} else { 
					lines = takeAggressively(str, paint, width);
				}
				
				if (lines == null || lines.size() == 0) {
					result = null;
					break;
				} else if (i == 0 && lines.size() == 1) {
					// 基準幅で１行に収まった場合はこれ以上メトリクスを求めずに出力
					result = lines;
					break;
				} else {
					// 最大幅（pixel）
					float maxWidth = 0f;
					Rect bounds;
					for (String line : lines) {
						bounds = calcBounds(line, paint);
						// Uses drawn glyph bounds, not the layout width, so a narrower width can
						// still win when its lines are short.
						maxWidth = Math.max(maxWidth, bounds.width());
					}
					
					// 対応する領域（pixel^2）
					float area = maxWidth * lines.size();
					// The strict comparison keeps the earlier width on ties.
					if (minArea > area) {
						minArea = area;
						result = lines;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 文字列が指定されたPaintの太さ滲み、文字間隔で表示されたときの占有幅を計算します。<br>
	 * @param str 対象文字列
	 * @param paint 指定の幅で収まるかチェックするためのPaint
	 * 
	 * @return 文字列を表示する上で局所的に必要な矩形
	 */	
	public static Rect calcBounds(String str, TextPaint paint) {
		Rect bounds = new Rect();
		if (TextUtils.isEmpty(str) == false) {
			paint.getTextBounds(str, 0, str.length(), bounds);
			// The stroke width is floored and added on every side. For example, a stroke of 2.7
			// adds 2 per side, making the width 4 larger. An empty string gives an all-zero Rect.
			int strokeWidth = (int) Math.floor(paint.getStrokeWidth());
			bounds.left -= strokeWidth;
			bounds.top -= strokeWidth;
			bounds.right += strokeWidth;
			bounds.bottom += strokeWidth;
		}
		return bounds;
	}
	
}
