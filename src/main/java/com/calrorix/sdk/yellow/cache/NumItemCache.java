/*
 * Keeps, for the whole process, up to 500 looked-up items in least-recently-used order. Two
 * unbounded sets record which numbers were already asked. The sets let callers skip a repeat
 * lookup even when it found nothing, because a null item is never cached. clearAll empties the
 * cache and both sets together.
 */
package com.calrorix.sdk.yellow.cache;

import android.util.LruCache;

import com.calrorix.android.contacts.netparser.model.NumItem;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.entry.RequestData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

/**
 * The numbers looked up lately: their items, and which numbers were already asked, with or
 * without the network (putIn: from the dictionaries, putInOnline: with the lookup service).
 */
public class NumItemCache {
    private static final NumItemCache INSTANCE = new NumItemCache();
    /**
     * LruCache counts each entry as one, so the 501st put evicts the least recently used number;
     * that number's queried marks stay.
     */
    private final LruCache<String, NumItem> items = new LruCache<>(500);
    private final Set<String> queried = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> queriedOnline = Collections.synchronizedSet(new HashSet<String>());

    public static NumItemCache getInstance() {
        return INSTANCE;
    }

    public NumItem get(String number) {
        return items.get(number);
    }

    public void putIn(String number, NumItem item) {
        queried.add(number);
        if (item != null) items.put(number, item);
    }

    /**
     * An online lookup also covers the offline one, so the number goes into both sets.
     */
    public void putInOnline(String number, NumItem item) {
        queriedOnline.add(number);
        queried.add(number);
        if (item != null) items.put(number, item);
    }

    public boolean isQueried(boolean online, String number) {
        return (online ? queriedOnline : queried).contains(number);
    }

    /** The cached answers for the requests' numbers, by number. */
    public HashMap<String, NumAllInfoItem> getItemFromCacheByNumbers(List<RequestData> requests) {
        HashMap<String, NumAllInfoItem> result = new HashMap<>();
        for (RequestData r : requests) {
            // Numbers with no cached item are left out, and two requests for the same number yield
            // one entry.
            NumItem item = items.get(r.getNumber());
            if (item != null) result.put(r.getNumber(), new NumAllInfoItem(r.getNumber(), item));
        }
        return result;
    }

    public void clearAll() {
        items.evictAll();
        queried.clear();
        queriedOnline.clear();
    }
}
