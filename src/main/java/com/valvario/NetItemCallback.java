package com.valvario;

import com.calrorix.android.contacts.netparser.model.NumItem;
import com.calrorix.sdk.yellow.cache.NumItemCache;

import java.util.List;

/**
 * A callback to handle item result data retrieved from network.
 */
class NetItemCallback extends CancellableTask {

    final SingleNumQuery request;
    final PendingRequestCache pendingCache;
    final NumItemCache numItemCache;
    final String number;

    NetItemCallback(SingleNumQuery request, PendingRequestCache pendingCache
            , NumItemCache numItemCache, String number) {
        this.request = request;
        this.pendingCache = pendingCache;
        this.numItemCache = numItemCache;
        this.number = number;
    }

    @Override
    public void onSuccess(NetRequest.DataHolder dataHolder, NumItem result) {
        if (TagParser.debug) {
            AppLog.debug(SingleNumQuery.TAG, "14.Get item from network onSuccess: " + request.request);
        }
        // This request is a request need a sms menu.
        NumItem.Menu menu = request.findMatchingMenu(result);
        // With a matching menu, the pending waiters, the online cache and the callback are all
        // left to the sms menu fetch; none is touched here.
        if (menu != null) {
            // Fetch the sms menu for this item.
            request.asyncGetSmsMenu(result, menu);
        } else {
            // No need to find getsmsmenu data, just notify callback result.
            if (isMain()) {
                // Only the main callback fans the result out to the other waiters, which then
                // reach this method as non-main and skip it.
                pendingCache.dispatchSuccess(request.request, dataHolder, result);
            }
            // Results for in-call UI requests are never stored in the online cache.
            if (!request.request.isFromInCallUI()) {
                numItemCache.putInOnline(number, result);
            }
            request.invokeCallbackIfNeeded(result);
        }
    }

    @Override
    public void onError(Throwable e) {
        AppLog.error(SingleNumQuery.TAG, "15.Get item from network failed. request is " + request.request);
        if (isMain()) {
            // Same fan-out as on success, so non-main waiters fail along with the main one.
            pendingCache.dispatchError(request.request, e);
        }
        if (request.callback != null) {
            request.callback.onFail();
        }
    }

    @Override
    public void onListSuccess(NetRequest.DataHolder dataHolder, List<NumItem> result) { /* Do nothing */}
}
