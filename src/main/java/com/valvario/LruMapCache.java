/*
 * Adapts LruMap to the Cache interface with a default of eight entries. A miss returns null, and a
 * stored null also reads as null. Because the map is in access order, each successful get also
 * marks the entry as recently used.
 */
package com.valvario;

public class LruMapCache<E1, E2> implements Cache<E1, E2> {

    private int capacity = 8;
    private LruMapCache next = null;
    private LruMap map = null;

    public LruMapCache() {
        map = new LruMap(capacity);
    }

    public LruMapCache(int capacity) {
        this.capacity = capacity;
        map = new LruMap(capacity);
    }

    @Override
    public E2 get(E1 k) {
        if (map.containsKey(k)) {
            return (E2) map.get(k);
        }
        return null;
    }

    @Override
    public void put(E1 k, E2 v) {
        map.put(k, v);
    }
}
