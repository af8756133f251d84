/*
 * Eviction happens inside put: after each insertion, LinkedHashMap calls removeEldestEntry, which
 * compares size() with capacity, so a capacity of 8 evicts the oldest entry when a ninth distinct
 * key is added.
 */
package com.valvario;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按访问顺序排列的映射，超出容量时淘汰最久未访问的条目；容量为负时不淘汰
 */
class LruMap<E1, E2> extends LinkedHashMap<E1, E2> {

    private static int defaultCapacity = 8;
    private int capacity;

    public LruMap(int capacity) {
        super(capacity < 0 ? defaultCapacity : capacity, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<E1, E2> eldest) {
        if (capacity < 0) {
            return false;
        }
        return size() > this.capacity;
    }
}
