/*
 * Turns the engine's asynchronous item fetch into a blocking call: fetch starts the request with a
 * WaitingCallback that shares a fresh lock, then waits on that lock for up to the request timeout
 * and returns the item set by then, otherwise the one given to the constructor.
 */
package com.valvario;

import com.calrorix.android.contacts.netparser.model.NumItem;
import com.calrorix.sdk.yellow.YellowPageEngine;
import com.calrorix.sdk.yellow.entry.RequestData;

/**
 * Fetches the item of a number from the network and waits for the result,
 * at most for the timeout of the request.
 */
public class SyncItemFetcher {
    final RequestData request;
    private final YellowPageEngine engine;
    NumItem item;

    static final String TAG = "wi";
    static final boolean debug = TagParser.debug;

    public SyncItemFetcher(RequestData request, YellowPageEngine engine, NumItem item) {
        this.request = request;
        this.engine = engine;
        this.item = item;
    }

    public NumItem fetch() {
        final Object lock = new Object();
        synchronized (lock) {
            // Starting the call while holding the lock means a callback on another thread cannot
            // notify before wait releases it.
            engine.asyncGetItemFromNet(request, new WaitingCallback(this, lock), item);
            try {
                lock.wait(request.getTimeout());
            } catch (InterruptedException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        if (debug) {
            AppLog.debug(TAG, "12.Return final result : " + request);
        }
        return item;

    }
}
