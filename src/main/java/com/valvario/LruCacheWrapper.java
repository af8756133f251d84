/*
 * Size-bounded least-recently-used map over Android LruCache; with no sizeOf override, maxSize
 * counts entries.
 */
package com.valvario;

import android.util.LruCache;

public class LruCacheWrapper<K, V> {

    private LruCache<K, V> cache;

    public LruCacheWrapper(int maxSize) {
        cache = new LruCache<>(maxSize);
    }

    public void put(K key, V value) {
        cache.put(key, value);
    }

    public V get(K key) {
        return cache.get(key);
    }
}
