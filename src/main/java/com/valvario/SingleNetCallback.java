/*
 * Receives the network answer for a SingleNetRequest and shares it, through PendingRequestCache,
 * with other callbacks waiting on the same request. Only the main callback, the one whose query
 * reached the network, dispatches; the others get the result from that dispatch and just finish
 * their own query. If the item has a matching menu, completion is left to the query's
 * asyncGetSmsMenu.
 */
package com.valvario;

import com.calrorix.android.contacts.netparser.model.NumItem;
import com.calrorix.sdk.yellow.cache.NumItemCache;

import java.util.List;

/**
 * A callback that receives number data retrieved from network for a
 * {@link SingleNetRequest}, and handles it.
 */
class SingleNetCallback extends CancellableTask {
    final SingleNetRequest query;
    final PendingRequestCache pendingCache;
    final String number;

    SingleNetCallback(SingleNetRequest query, PendingRequestCache pendingCache, String number) {
        this.query = query;
        this.pendingCache = pendingCache;
        this.number = number;
    }

    @Override
    public void onSuccess(NetRequest.DataHolder dataHolder, NumItem result) {
        if (TagParser.debug) {
            AppLog.debug(SingleNetRequest.TAG, "12.Get item from network onSuccess: " + query.request);
        }
        NumItem.Menu menu = query.findMatchingMenu(result);
        if (menu != null) {
            query.asyncGetSmsMenu(result, menu);
        } else {
            // Dispatch removes the request's list and calls onSuccess only on non-main callbacks,
            // so it runs once and those callbacks never re-enter this branch.
            if (isMain()) {
                pendingCache.dispatchSuccess(query.request, dataHolder, result);
            }
            if (!query.request.isFromInCallUI()) {
                NumItemCache.getInstance().putInOnline(number, result);
            }
            query.invokeCallbackIfNeeded(result);
        }
    }

    @Override
    public void onError(Throwable e) {
        AppLog.error(SingleNetRequest.TAG, "13.Get item from network failed. request is " + query.request);
        if (isMain()) {
            pendingCache.dispatchError(query.request, e);
        }
        if (query.callback != null) {
            query.callback.onFail();
        }
    }

    @Override
    public void onListSuccess(NetRequest.DataHolder dataHolder, List<NumItem> result) { /* Do nothing */}
}
