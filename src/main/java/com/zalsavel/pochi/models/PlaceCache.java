/*
 * Keeps recently parsed places keyed by uniq id in insertion order and evicts the oldest when over
 * capacity. It also reports whether a new place matches its cached copy field by field.
 */
package com.zalsavel.pochi.models;

import java.util.LinkedHashMap;
import java.util.Iterator;

/**
 * PlaceUpdaterからParseされたSite/Spotをキャッシュするためのクラス。
 * サーバーからの値がキャッシュ済みのPlaceオブジェクトと
 * すべてのフィールドで同一か否かを調べるためのクラスでもある。
 * キーにはPlaceのgetUniqId()を利用。
 */
public class PlaceCache extends LinkedHashMap<String, Place> {
	private static final int DEFAULT_CAPACITY = 100;
	private static final long serialVersionUID = -8685001046941028726L;
	private Integer capacity = DEFAULT_CAPACITY; // キャッシュ件数の上限(nullなら無制限)
	
	/**
	 * 基本的にこのメソッドで利用する。
	 * キャッシュに登録した後、capacityが設定されている場合には
	 * キャッシュサイズがcapacity以内に収まるまで要素を削除する。
	 */
	public void putPlace(Place place) {
		final String key = place.getUniqId();
		// Removing first moves a re-added key to the end, so eviction from the head drops the
		// least recently put entry. E.g. with capacity 100, the 101st put drops the first entry.
		remove(key);
		put(key, place);
		if (capacity != null) {
			Iterator<Place> ite = values().iterator();
			while (ite.hasNext() && size() > capacity.intValue()) {
				ite.next();
				ite.remove();
			}
		}
	}
	
	public boolean isExistAndSame(Place place) {
		Place cache = get(place.getUniqId());
		return (cache == null) ? false : place.equalsStrictly(cache);
	}
	
	public void setEnablePlaceLimiter(boolean enabled) { 
		capacity = (enabled) ? DEFAULT_CAPACITY : null;
	} 
}
