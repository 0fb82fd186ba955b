/*
 * Provides orderings for sorting Spot lists. Names are compared by their reading (getNameRuby)
 * when the Japanese setting is active and by display name otherwise. The category comparator
 * orders by the joined category string and breaks ties by name.
 */
package com.zalsavel.pochi.floornavi.models;

import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.JapaneseUtils;

import java.util.Comparator;

public final class SpotComparators {
	
	// スポットの比較

	public static int compareNames(Spot lhs, Spot rhs) {
		return JapaneseUtils.isJapanese()
			? compareStrings(lhs.getNameRuby(), rhs.getNameRuby())
			: compareStrings(lhs.getName(),     rhs.getName());
	}

	public static int compareCategories(Spot lhs, Spot rhs) {
		return compareStrings(lhs.getSpotCategoriesStr(), rhs.getSpotCategoriesStr());
	}

	private static int compareStrings(String lhs, String rhs) {
		// The same reference, including both null, is equal, and null sorts before any string;
		// otherwise it uses plain String.compareTo, which is case-sensitive.
		return lhs == rhs ? 0 : lhs == null ? -1 : rhs == null ? 1 : lhs.compareTo(rhs);
	}

	// スポットの比較インスタンス

	public static Comparator<Spot> createNameComparator() {

		return new Comparator<Spot>() {
			@Override
			public int compare(Spot lhs, Spot rhs) {
				return SpotComparators.compareNames(lhs, rhs);
			}
		};
	}
	
	public static Comparator<Spot> createCategoryComparator() {

		return new Comparator<Spot>() {
			@Override
			public int compare(Spot lhs, Spot rhs) {
				int ret = SpotComparators.compareCategories(lhs, rhs);
				// Spots with equal category strings fall back to name order, so one category keeps
				// a stable alphabetical sequence.
				if (ret == 0) {
					ret = SpotComparators.compareNames(lhs, rhs);
				}
				return ret;
			}
		};
	}
}
