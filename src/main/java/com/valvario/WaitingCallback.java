/*
 * Completes a SyncItemFetcher wait: every outcome wakes the thread blocked on the shared lock, and
 * only a non-null success also stores the item in the fetcher.
 */
package com.valvario;

import com.calrorix.sdk.yellow.ISingleCallback;
import com.calrorix.sdk.yellow.entry.BaseItem;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;

/**
 * Stores the network result in the fetcher and wakes up the waiting thread.
 */
class WaitingCallback implements ISingleCallback {

    final SyncItemFetcher owner;
    final Object lock;

    WaitingCallback(SyncItemFetcher owner, Object lock) {
        this.owner = owner;
        this.lock = lock;
    }

    @Override
    public void onSuccess(BaseItem baseItem) {
        synchronized (lock) {
            if (baseItem != null) {
                if (SyncItemFetcher.debug) {
                    AppLog.debug(SyncItemFetcher.TAG, "11.Network result success : "
                            + owner.request);
                }
                // Writing under the same lock the fetcher waits on makes the new item visible to
                // it once it wakes; a null result leaves the earlier item in place.
                owner.item = ((NumAllInfoItem) baseItem).getNumItem();
            }
            lock.notifyAll();
        }
    }

    @Override
    public void onFail() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onException(Throwable e) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
