package com.zalsavel.pochi.maputil;

import com.zalsavel.pochi.models.Place;
import com.zalsavel.util.JapaneseUtils;

import java.util.Comparator;

/**
 * 場所名に対する昇順のソート用Comparator(主に読み仮名にも対応)
 */
public class PlaceNameComparator implements Comparator<Place>
{
	/**
	 * コンパレータ
	 */
	public int compare(final Place px, final Place py)
	{
		return compareImpl(px, py);
	}

	/**
	 * 比較実行
	 * @param px 比較要素 X
	 * @param py 比較要素 Y
	 */
	public static int compareImpl(final Place px, final Place py)
	{
		// In Japanese the reading decides the order. Otherwise names are compared with
		// String.compareTo, which is case-sensitive and goes by UTF-16 code units.
		if (JapaneseUtils.isJapanese()) {
			return compareByKana(px, py);
		} else {
			return px.getName().compareTo(py.getName());
		}
	}

	/**
	 * 日本語の読み仮名による比較
	 * @param px 比較要素 X
	 * @param py 比較要素 Y
	 * @return 比較結果
	 */
	public static int compareByKana(final Place px, final Place py)
	{
		// A place with a reading sorts after one without: "あ" against "" gives 1. Two places
		// without readings are compared by name. Equal readings fall back to the name.
		if (px.getNameRuby() != null && px.getNameRuby().length() > 0
				&& (py.getNameRuby() == null || py.getNameRuby().length() == 0)) {
			return 1;
		} else if ((px.getNameRuby() == null || px.getNameRuby().length() == 0)
				&& py.getNameRuby() != null && py.getNameRuby().length() > 0) {
			return -1;
		} else if ((px.getNameRuby() == null || px.getNameRuby().length() == 0)
				&& (py.getNameRuby() == null || py.getNameRuby().length() == 0)) {
			return px.getName().compareTo(py.getName());
		} else {
			int result = px.getNameRuby().compareTo(py.getNameRuby());
			if (result == 0) {
				return px.getName().compareTo(py.getName());
			}
			return result;
		}
	}
}
