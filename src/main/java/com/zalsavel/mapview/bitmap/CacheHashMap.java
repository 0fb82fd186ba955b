package com.zalsavel.mapview.bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * The map softly holds each CacheReference wrapper, while the bitmap itself is held strongly. When
 * the collector clears a wrapper, the value is still available to be recycled.
 */
public class CacheHashMap<K, V> extends SoftHashMap<K, CacheReference<V>> {
	private ReferenceQueue<CacheReference<V>> refQueue = new ReferenceQueue<CacheReference<V>>();

	/**
	 * @param value must not null.
	 */
	@Override
	public CacheReference<V> put(K key, CacheReference<V> value) {
		if (value == null) {
			throw new NullPointerException("value must not be null.");
		}

		// Null is rejected because the soft reference reads value.get() when it is constructed.
		return putSoftReference(key, new ManagedSoftReference<V, CacheReference<V>>(value, refQueue));
	}

	/**
	 * Get the value which is enqueued to trash reference queue.
	 * If it is caching, you must clear the object.
	 * 
	 * @return gone reference
	 * @throws InterruptedException
	 */
	public V getTrash() throws InterruptedException {
		ManagedSoftReference<V,? extends CacheReference<V>> ref
				= (ManagedSoftReference<V,? extends CacheReference<V>>)refQueue.remove();
		if (ref == null) {
			return null;
		}

		// Clear the wrapper so any remaining holder sees null before the value is recycled.
		CacheReference<V> cr = ref.get(); //may be remained
		if (cr != null) cr.clear();

		return ref.getStrong();
	}

	//used only in CacheHashMap
	private static class ManagedSoftReference<T, CR extends CacheReference<T>> extends SoftReference<CR> {
		private T strong;

		public ManagedSoftReference(CR r, ReferenceQueue<CacheReference<T>> q) {
			super(r, q);
			strong = r.get();
		}

		public T getStrong() { return this.strong; }
	}
}
