/*
 * Holder whose value clear() nulls; get and clear share one lock.
 */
package com.zalsavel.mapview.bitmap;

public class CacheReference<T> {
	private T t;
	
	public CacheReference(T t) {
		this.t = t;
	}
	
	public synchronized T get() {
		return this.t ;
	}
	
	public synchronized void clear() {
		this.t = null;
	}
}
