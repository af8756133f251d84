package com.valvario;

import android.util.LruCache;

import com.calrorix.android.contacts.netparser.model.NumItem;
import com.calrorix.sdk.yellow.entry.RequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache to maintain all pending requests and their related callbacks,
 * which is used to dispatch a network result to every callback waiting on the same request.
 * The first callback added for a request becomes the main one; later callbacks only become
 * main if no main callback is pending for that request.
 */
public class PendingRequestCache extends LruCache<RequestData, List<CancellableTask>> {

    private static volatile PendingRequestCache instance;

    private PendingRequestCache() {
        // Holds at most 100 requests. The least recently used entry is evicted along with its
        // waiting callbacks, which then get no dispatch.
        super(100);
    }

    public static PendingRequestCache getInstance() {
        // Double-checked locking: the volatile field is read once on the fast path, and the lock
        // is only taken while it is still null.
        PendingRequestCache inst = instance;
        if (inst == null) {
            synchronized (PendingRequestCache.class) {
                inst = instance;
                if (inst == null) {
                    instance = inst = new PendingRequestCache();
                }
            }
        }
        return inst;
    }

    /**
     * Synchronized so concurrent adds for an equal request share one list, and only the first of
     * them is made main.
     */
    synchronized void addRequest(RequestData request, CancellableTask callback) {
        List<CancellableTask> list = get(request);
        if (list == null) {
            list = new ArrayList<>(3);
            callback.setMain(true);
            put(request, list);
        } else {
            // A later callback becomes main only when no callback in the list is main.
            boolean needSetMain = !hasPendingCallback(request);
            callback.setMain(needSetMain);
        }
        list.add(callback);
    }

    private boolean hasPendingCallback(RequestData request) {
        List<CancellableTask> tasks = get(request);
        if (tasks != null) {
            for (CancellableTask task : tasks) {
                if (task.isMain()) {
                    return true;
                }
            }
        }
        return false;
    }

    void dispatchSuccess(RequestData request, NetRequest.DataHolder dataHolder, NumItem numItem) {
        List<CancellableTask> tasks;
        synchronized (this) {
            // Removing the entry lets a later equal request start a new list with a fresh main query.
            tasks = remove(request);
        }
        if (tasks == null) {
            return;
        }
        for (CancellableTask task : tasks) {
            if (task.isMain()) {
                // The main task is the caller and already has the result. Calling it again would
                // dispatch again.
                continue;
            }
            task.onSuccess(dataHolder, numItem);
        }
    }

    void dispatchError(RequestData request, Throwable e) {
        List<CancellableTask> tasks;
        synchronized (this) {
            tasks = remove(request);
        }
        if (tasks == null) {
            return;
        }
        for (CancellableTask task : tasks) {
            if (task.isMain()) {
                // Skipped for the same reason as on success.
                continue;
            }
            task.onError(e);
        }
    }
}
