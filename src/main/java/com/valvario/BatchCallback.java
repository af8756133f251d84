/*
 * Collects the network answers of one batch lookup, one call per batch of numbers, and reports to
 * the owning query's client callback when the last expected call arrives. Each answer goes into
 * the shared online cache and is merged into the query's result map. How full that map is then
 * decides between success, partial success and failure.
 */
package com.valvario;

import android.util.Log;

import com.calrorix.android.contacts.netparser.model.NumItem;
import com.calrorix.sdk.yellow.cache.NumItemCache;

import java.util.List;

/**
 * 批量查询的网络回调
 */
class BatchCallback
    extends CancellableTask
{

    /**
     * The query whose resultMap, callback and notified flag this callback reads; its run sets
     * resultMap before the network is asked, so the map exists when answers come.
     */
    final BatchNumQuery sender;

    final int targetCount;

    /**
     * Starts at 1, so the check receivedCount++ >= targetCount passes on the targetCount-th call.
     * For example, with 3 batches the calls see 1, 2, 3.
     */
    private int receivedCount = 1;

    private boolean skipThisCallback;

    /**
     * @param sender
     *            请求对象
     * @param targetCount
     *            总批个数
     */
    BatchCallback(BatchNumQuery sender, int targetCount)
    {
        this.sender = sender;
        this.targetCount = targetCount;
    }

    @Override
    public void onNumItems(NumQueryListener.Type type, List<NumItem> numItems)
    {
        // After onError, the next onNumItems call is dropped whole: it is not cached, merged or
        // counted.
        if (skipThisCallback)
        {
            skipThisCallback = false;
            return;
        }
        NumItemCache instance = NumItemCache.getInstance();
        for (NumItem item : numItems)
        {
            instance.putInOnline(item.getNumber(), item);
        }
        sender.mergeCache(sender.resultMap, instance);
        if (receivedCount++ >= targetCount)
        {
            // On the last call, if the map did not reach total, the client gets onFail for an
            // empty map, otherwise onPartSuccess.
            if (!sender.notifyIfComplete(sender.resultMap) && sender.callback != null)
            {
                if (sender.resultMap.size() <= 0)
                {
                    sender.callback.onFail();
                }
                else
                {
                    sender.callback.onPartSuccess(sender.resultMap);
                }
            }
        }
    }

    @Override
    public void onNumItem(NumQueryListener.Type type, NumItem item)
    {
    }

    @Override
    public void onError(Throwable error)
    {
        Log.e(BatchNumQuery.TAG, "Get list from network failed." + error);
        skipThisCallback = true;
        if (receivedCount++ >= targetCount)
        {
            // Nothing is reported once onSuccess has fired; otherwise map size against total picks
            // the callback, e.g. 12 of 30 gives onPartSuccess.
            if (sender.callback == null || sender.notified.get())
            {
                return;
            }
            if (sender.resultMap.size() <= 0)
            {
                sender.callback.onFail();
            }
            else if (sender.resultMap.size() < sender.total)
            {
                sender.callback.onPartSuccess(sender.resultMap);
            }
            else
            {
                sender.callback.onSuccess(sender.resultMap);
            }
        }
    }
}
