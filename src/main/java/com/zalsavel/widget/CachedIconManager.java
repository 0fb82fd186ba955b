/*
 * Keeps IconAnimation objects by string key in a size-bounded map that drops the least recently
 * used entry once it grows past its limit, 50 by default. Every method except getSize locks on the
 * manager, so the map's access-order bookkeeping is not mixed between threads.
 */
package com.zalsavel.widget;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * IconAnimationのキャッシュを格納する
 */
public class CachedIconManager {
    /** アイコンのキャッシュ */
    private Map<String, IconAnimation> cachedIcons = null;

    /**
     * コンストラクタ
     */
    public CachedIconManager() {
        // LRU方式のキャッシュを作る
        cachedIcons = new LRULinkedHashMap<String, IconAnimation>();
    }

    /**
     * コンストラクタ
     *
     * @param size	キャッシュするサイズ
     */
    public CachedIconManager(int size) {
        // LRU方式のキャッシュを作る
        cachedIcons = new LRULinkedHashMap<String, IconAnimation>(size);
    }


    /**
     * キャッシュをクリア
     */
    public void clear() {
        synchronized (this) {
            cachedIcons.clear();
        }
    }

    /**
     * キャッシュに対象の画像データが存在するか
     *
     * @param key
     * @return
     */
    public boolean isCachedIconExists(String key) {
        synchronized (this) {
            return cachedIcons.containsKey(key);
        }
    }

    /**
     * アイコンを取得する
     *
     * @return
     */
    public IconAnimation getIcon(String key) {
        // In an access-ordered map a get moves the entry to the newest position, so even this read
        // changes the map and needs the lock.
        synchronized (this) {
            return cachedIcons.get(key);
        }
    }
    /**
     * アイコンを設定する
     *
     * @param key
     * @param icon
     */
    public void setIcon(String key, IconAnimation icon) {
        synchronized (this) {
            cachedIcons.put(key, icon);
        }
    }

    /**
     * 指定したアイコンのキャッシュを削除する
     *
     * @param key
     */
    public void clearIcon(String key) {
        synchronized (this) {
            cachedIcons.remove(key);
        }
    }

    /**
     * Reads the size without taking the lock.
     */
    public int getSize() {
        return cachedIcons.size();
    }

    /**
     * 古いエントリを自動的に削除するキャッシュ用のHashMapクラス
     *
     * @param <K>
     * @param <V>
     */
    private static class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {
        /** シリアライズ用のID */
        private static final long serialVersionUID = -5597647130240249874L;
        /** デフォルトのキャッシュのサイズ */
        private static int DEFAULT_CACHE_SIZE = 50;
        /** キャッシュのサイズ */
        private int cacheSize;

        /**
         * コンストラクタ
         */
        public LRULinkedHashMap() {
            // true selects access order, so iteration runs from least to most recently used and
            // the eldest entry is the least recently used one.
            super(DEFAULT_CACHE_SIZE, 0.75f, true);
            cacheSize = DEFAULT_CACHE_SIZE;
        }

        /**
         * コンストラクタ
         *
         * @param cacheSize キャッシュのサイズ
         */
        public LRULinkedHashMap(int cacheSize) {
            super(cacheSize, 0.75f, true);
            this.cacheSize = cacheSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Checked after each put: with cacheSize 50 the 51st distinct key removes the eldest,
            // leaving 50, and a cacheSize of 0 drops every entry right after it is added.
            return size() > cacheSize;
        }
    }

}
