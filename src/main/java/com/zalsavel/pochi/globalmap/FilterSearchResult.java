/*
 * PlaceSearcher calls reset before filtering each query result, so site IDs gathered for an
 * earlier result don't carry over into needRequery or getRequerySiteIds.
 */
package com.zalsavel.pochi.globalmap;

import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class FilterSearchResult {
	
	List<String> requerySiteIds;

	public FilterSearchResult(){
		reset();
	}
	
	
	public void reset(){
		requerySiteIds = new ArrayList<String>();
	}
	
	
	/**
	 * Works on the caller's list in place and returns that same list: when isSearch is false every
	 * Spot is removed through the iterator; search results pass through unchanged.
	 */
	public List<Place> filterResult(List<Place> results, boolean isSearch)
	{
		if (!isSearch) {
			ListIterator<Place> it = results.listIterator();
			while (it.hasNext()) {
				Place place = it.next();
				// 検索でない場合はスポットを取り除く
				if (place instanceof Spot) {
					it.remove();
				}
			}
		}
		return results;
	}


	public boolean needRequery() {
		return (requerySiteIds.size() > 0);
	}


	public List<String> getRequerySiteIds() {
		return requerySiteIds;
	}
	
}
