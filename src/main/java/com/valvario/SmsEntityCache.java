/*
 * Keeps up to 1024 parsed SmsEntity objects in an LRU cache keyed by message id, with a
 * synchronized id set alongside that isCached reads. The set gains an id in cacheEntry and loses
 * it when the cache evicts or removes that entry.
 */
package com.valvario;

import android.util.LruCache;

import com.calrorix.android.data.SmsEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SmsEntityCache extends LruCache<Long, SmsEntity> {

	private static final String LOG_TAG = "pc";
	private static volatile SmsEntityCache instance = null;
	
	private final Set<Long> cachedIds = Collections.synchronizedSet(new HashSet<Long>(1024));
	
	@Override
	protected void entryRemoved(boolean evicted, Long key, SmsEntity oldValue,
			SmsEntity newValue) {
		onEntryRemoved(evicted, key, oldValue, newValue);
	}

	private SmsEntityCache() {
		super(1024);
	}

	public static SmsEntityCache getInstance() {
		if (instance == null) {
			synchronized (SmsEntityCache.class) {
				if (instance == null) {
					instance = new SmsEntityCache();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The id is recorded before the null check, so an id passed with a null entity still counts as
	 * cached though nothing is stored.
	 */
	public void cacheEntry(Long messageId, SmsEntity smsData) {
		if(!cachedIds.contains(messageId)) {
			cachedIds.add(messageId);
		}
		if(messageId == null || smsData == null) {
			return;
		}
		put(messageId, smsData);
	}
	
	public void clearCache() {
		evictAll();
		cachedIds.clear();
	}
	
	protected void onEntryRemoved(boolean evicted, Long key, SmsEntity oldValue,
			SmsEntity newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		// some entry is removed...
		if (cachedIds.contains(key) && newValue == null) {
			cachedIds.remove(key);
		}
	}
	
	public boolean isCached(Long messageId) {
		return cachedIds.contains(messageId);
	}
	
}
