/*
 * Handles the network result of a menu lookup for a SingleNumQuery: on success the item is stored
 * in the online cache, except for requests from the in-call UI, and then handed to the query's
 * callback; on error the query's callback, if set, is told of the failure. It does not dispatch to
 * the pending-request cache, so no other waiting callbacks are notified.
 */
package com.valvario;

import com.calrorix.android.contacts.netparser.model.NumItem;
import com.calrorix.sdk.yellow.cache.NumItemCache;

import java.util.List;

/**
 * A callback to handle sms menu result data retrieved from network.
 */
class MenuNetCallback extends CancellableTask {


    final SingleNumQuery request;
    final NumItemCache cache;
    final String number;

    MenuNetCallback(SingleNumQuery request, NumItemCache cache, String number) {
        this.request = request;
        this.cache = cache;
        this.number = number;
    }

    @Override
    public void onSuccess(NetRequest.DataHolder dataHolder, NumItem result) {
        if (TagParser.debug) {
            AppLog.debug(SingleNumQuery.TAG, "22.Get menu from net success, request data : " + request.request);
        }
        if (!request.request.isFromInCallUI()) {
            cache.putInOnline(number, result);
        }
        request.invokeCallbackIfNeeded(result);
    }

    @Override
    public void onError(Throwable e) {
        if (TagParser.debug) {
            AppLog.error(SingleNumQuery.TAG, "23.Get menu from network failed. request is " + request.request);
        }
        if (request.callback != null) {
            request.callback.onFail();
        }
    }

    @Override
    public void onListSuccess(NetRequest.DataHolder dataHolder, List<NumItem> result) { /* Do nothing */}
}
