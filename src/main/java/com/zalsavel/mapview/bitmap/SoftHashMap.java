package com.zalsavel.mapview.bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 値をソフト参照で持つマップ。GC に回収された値は無いものとして扱う。
 */
public class SoftHashMap<K, V> {
	private final HashMap<K, SoftReference<V>> map = new HashMap<K, SoftReference<V>>();

	/**
	 * 回収済みの値のキーは取り除いて null を返す。
	 */
	public V get(Object key) {
		SoftReference<V> ref = map.get(key);
		if (ref == null) {
			return null;
		}
		V value = ref.get();
		if (value == null) {
			map.remove(key);
		}
		return value;
	}

	public V put(K key, V value) {
		return putSoftReference(key, new SoftReference<V>(value));
	}

	/**
	 * 参照をそのまま登録し、以前の値（回収済みなら null）を返す。
	 */
	protected V putSoftReference(K key, SoftReference<V> ref) {
		SoftReference<V> old = map.put(key, ref);
		return (old == null) ? null : old.get();
	}

	public void clear() {
		map.clear();
	}

	public int size() {
		return map.size();
	}
}
