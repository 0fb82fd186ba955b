package com.zalsavel.pochi.maputil;

import com.zalsavel.pochi.models.Place;

/**
 * サムネイルURLを返すI/F
 * 
 *
 */
public interface ThumbnailUrlResolver {
	
	/**
	 * Placeのサムネイル画像URLを取得する
	 * 
	 * @param place Placeの情報
	 * @return サムネイル画像URL
	 */
	public String getThumbnailUrl(Place place);
}
