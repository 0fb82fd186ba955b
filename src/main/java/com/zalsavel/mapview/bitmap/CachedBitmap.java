/*
 * Pairs a load state with an optional cached bitmap reference. NoLoaded() and NotFound() each
 * return one shared instance with a null cache, while Loaded() wraps each given reference in a new
 * instance.
 */
package com.zalsavel.mapview.bitmap;

import android.graphics.Bitmap;

public class CachedBitmap {
	
	public enum State {
		NO_LOADED,
		LOADED,
		NOT_FOUND,
	}
	
	private static CachedBitmap noLoaded = new CachedBitmap(State.NO_LOADED, null);
	private static CachedBitmap notFound = new CachedBitmap(State.NOT_FOUND, null);

	private State state;
	private CacheReference<Bitmap> cache;
	
	public CachedBitmap(State state, CacheReference<Bitmap> cache) {
		this.state = state;
		this.cache = cache;
	}
	
	public static CachedBitmap NoLoaded() {
		return noLoaded;
	}
	public static CachedBitmap Loaded(CacheReference<Bitmap> cache) {
		return new CachedBitmap(State.LOADED, cache);
	}
	public static CachedBitmap NotFound() {
		return notFound;
	}

	public State getState() {
		return state;
	}

	public CacheReference<Bitmap> getCache() {
		return cache;
	}
	
}
