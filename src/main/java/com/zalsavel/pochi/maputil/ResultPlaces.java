/*
 * Keeps an ordered list of map result places alongside a map of their unique IDs, so contains can
 * answer without scanning the list. putPlaces merges an incoming list so the result follows the
 * incoming order, drops places that are no longer present and trims the tail past the limit, and
 * reports whether only the order or also the size changed; replacePlaces clears the list first.
 * Outside add, remove and set calls throw, so changes go through putPlaces, replacePlaces and
 * clear, which update the list and the ID map together. resolveIsFavorite then sets each held
 * place's favorite flag from stored favorites.
 */
package com.zalsavel.pochi.maputil;

import com.zalsavel.pochi.models.Favorite;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ResultPlaces extends ArrayList<Place> {
	public static enum ModifiedType {
		NotChanged,
		ChangedOrder,
		ChangedSize,
	}
	
	private static final String TAG = "ResultPlaces";
	private static final int CAPACITY = 50;
	private static final long serialVersionUID = -5018994843223493526L;
	/**
	 * Keys are the getUniqId values of the places held; contains and putPlaces depend on it
	 * matching the list, so every insert or removal updates both.
	 */
	private Map<String, Boolean> dictionary;
	/**
	 * Limit applied at the end of putPlaces; null, set by clearCountLimiter, turns the trim off.
	 */
	protected Integer capacity;

	public ResultPlaces() {
		super(CAPACITY + 1);
		dictionary = new HashMap<String, Boolean>();
		capacity = CAPACITY;
	}
	
	public boolean contains(Place place) {
		return dictionary.containsKey(place.getUniqId());
	}

	/**
	 * Works in three passes. With this=[A,B,C] and places=[C,D], the backward walk puts new D at
	 * the front ([D,A,B,C]), then moves known C to the front ([C,D,A,B]). The second pass drops A
	 * and B, leaving [C,D], and the third trims from the end while the size exceeds capacity. Any
	 * addition or removal gives ChangedSize, a change in position alone gives ChangedOrder, and
	 * isSame holding gives NotChanged.
	 */
	public ModifiedType putPlaces(List<? extends Place> places) {
		ModifiedType modifiedType = ModifiedType.NotChanged;
		if (!isSame(places)) {
			modifiedType = ModifiedType.ChangedOrder;
			
			// Walking backward and inserting each place at index 0 leaves the incoming places at
			// the front in their incoming order.
			ListIterator<? extends Place> iteArg = places.listIterator(places.size());
			while (iteArg.hasPrevious()) {
				Place place = iteArg.previous();
				if (dictionary.containsKey(place.getUniqId())) {
					Place movPlace = super.remove(indexOf(place));
					super.add(0, movPlace);
				} else {
					super.add(0, place);
					dictionary.put(place.getUniqId(), true);
					modifiedType = ModifiedType.ChangedSize;
				}
			}
			
			// The iterator is used because remove(Object) throws here; membership is tested with
			// places.indexOf, so it depends on Place equality, while the map uses uniqIds.
			Iterator<Place> iteThis = this.iterator();
			while (iteThis.hasNext()) {
				Place place = iteThis.next();
				if (places.indexOf(place) == -1) {
					iteThis.remove();
					dictionary.remove(place.getUniqId());
					modifiedType = ModifiedType.ChangedSize;
				}
			}
			
			ListIterator<Place> iteTail = this.listIterator(this.size());
			while (iteTail.hasPrevious() && capacity != null && this.size() > capacity) {
				Place place = iteTail.previous();
				iteTail.remove();
				dictionary.remove(place.getUniqId());
				modifiedType = ModifiedType.ChangedSize;
			}
		}
		return modifiedType;
	}
	
	/**
	 * Any difference, even one of order alone, is reported as ChangedSize, since the list is
	 * rebuilt from empty.
	 */
	public ModifiedType replacePlaces(List<? extends Place> places) {
		ModifiedType modifiedType = ModifiedType.NotChanged;
		if (!isSame(places)) {
			clear();
			putPlaces(places);
			modifiedType = ModifiedType.ChangedSize;
		}
		return modifiedType;
	}

	/**
	 * True only when both lists have the same length and the same uniqId at each position; two
	 * empty lists count as the same.
	 */
	private boolean isSame(List<? extends Place> places) {
		boolean ret = false;
		if (places.size() == this.size()) {
			Iterator<Place> iteThis = this.iterator();
			Iterator<? extends Place> iteArg = places.iterator();
			while (true) {
				if (iteArg.hasNext() == false) {
					ret = true;
					break;
				}
				else if (iteThis.hasNext() == false) {
					break;
				}

				Place placeArg = iteArg.next();
				Place placeThis = iteThis.next();

				if (placeArg.getUniqId().equals(placeThis.getUniqId()) == false) {
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Gathers the site and spot IDs, runs one batched favorite lookup for each kind, and sets true
	 * on places whose ID is in the matching result and false on all others. A null lookup result
	 * counts as no favorites.
	 */
	public void resolveIsFavorite(){
		Log.v(TAG, "resolveIsFavorite started");
		
		synchronized (this) {
			
		
			// リストからID文字列を取り出す
			ArrayList<String> sendSiteIds = new ArrayList<String>();
			ArrayList<String> sendSpotIds = new ArrayList<String>();
			for (Place place : this){
				if(place instanceof Site)
					sendSiteIds.add(((Site)place).getSiteId());
				if(place instanceof Spot)
					sendSpotIds.add(((Spot)place).getSpotId());
			}
			
			//サイト・スポットのお気に入り存在確認をまとめて取得
			ArrayList<String> favSiteIds = new ArrayList<String>();
			List<Favorite> favorites = new Favorite().findAllBySiteIds(sendSiteIds);
			if(favorites != null){
				for(Favorite favorite : favorites)
					favSiteIds.add(favorite.getSiteId());
			}
			ArrayList<String> favSpotIds = new ArrayList<String>();
			favorites = new Favorite().findAllBySpotIds(sendSpotIds);
			if(favorites != null){
				for(Favorite favorite : favorites)
					favSpotIds.add(favorite.getSpotId());
			}
			
			//取得した情報を元にisFavoriteを設定する
			for (Place place : this){
				boolean isFavorite = false;
				if(place instanceof Site && favSiteIds.contains(((Site)place).getSiteId()))
					isFavorite = true;
				if(place instanceof Spot && favSpotIds.contains(((Spot)place).getSpotId()))
					isFavorite = true;
				
				place.setFavorite(isFavorite);
			}
		}
		Log.v(TAG, "resolveIsFavorite ended");
	}
	
	public void clear() {
		super.clear();
		dictionary.clear();
	}
	
	/**
	 * This and the following overrides stop outside edits that would leave the ID map out of step.
	 */
	@Override
	public boolean add(Place object) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	@Override
	public void add(int index, Place object) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	@Override
	public boolean addAll(Collection<? extends Place> collection) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends Place> collection) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	@Override
	public boolean remove(Object object) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	@Override
	public boolean removeAll(Collection<?> collection) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	@Override
	public boolean retainAll(Collection<?> collection) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	@Override
	protected void removeRange(int start, int end) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	@Override
	public Place set(int location, Place object) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	public List<Place> subList(int start, int end) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	public void clearCountLimiter() {
		capacity = null;
	}
	
}
