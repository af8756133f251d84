/*
 * Looks up many numbers at once. Duplicates are dropped and the shared cache is read first. Only
 * when the cache does not cover every number are the database and, if the first request allows it,
 * the lookup service asked, in batches of 20. run fills resultMap, and BatchCallback keeps
 * refreshing it from the cache as batch answers arrive. Both paths meet in notifyIfComplete, which
 * trims settled requests and reports onSuccess when the map holds total entries.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.util.PhoneUtil;
import com.calrorix.android.contacts.netparser.NumManager;
import com.calrorix.android.contacts.netparser.model.NumItem;
import com.calrorix.android.contacts.netparser.model.YellowPageData;
import com.calrorix.sdk.yellow.IListCallback;
import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.entry.RequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 批量号码查询
 */
public class BatchNumQuery
    extends TagParser
{
    static final String TAG = "wa";

    private final ArrayList<RequestData> requests;

    /**
     * Taken from the first deduplicated request only; it picks the cache section written and
     * whether the lookup service is called.
     */
    private final boolean fromNetwork;

    /**
     * Count of distinct request numbers, fixed at construction; the map must hold this many
     * entries before onSuccess is sent.
     */
    final int total;

    final IListCallback callback;

    HashMap<String, NumAllInfoItem> resultMap;

    /** Set once onSuccess has been called; the network answers that come after it tell no one. */
    final AtomicBoolean notified = new AtomicBoolean();

    public BatchNumQuery(String dir, List<RequestData> requests,
        IListCallback callback)
    {
        super(dir);
        this.callback = callback;

        if (requests != null && requests.size() > 0)
        {
            int len = requests.size();
            this.requests = new ArrayList<RequestData>(len);
            // 去重
            Set<String> tempNumbers = new HashSet<String>();
            for (int i = 0; i < len; i++)
            {
                RequestData rdItem = requests.get(i);
                // HashSet.add is false for a number already seen, so only the first request per
                // number is kept, e.g. A, B, A gives A, B and total 2.
                if (tempNumbers.add(rdItem.getNumber()))
                {
                    this.requests.add(rdItem);
                }
            }
            total = this.requests.size(); // 总数量
            fromNetwork = this.requests.get(0).isAccessNetwork(); // 来源
        }
        else
        {
            total = 0;
            fromNetwork = false;
            this.requests = new ArrayList<RequestData>(0);
        }
    }

    @Override
    public void run()
    {
        NumItemCache instance = NumItemCache.getInstance();
        // 优先读取缓存
        resultMap =
         instance.getItemFromCacheByNumbers(requests);

        // The cache covered every number, so the database and network are not touched.
        if (notifyIfComplete(resultMap))
        {
            return;
        }

        // Returns database items only; network answers arrive later through BatchCallback.
        List<NumItem> items = queryNetworkItems();
        for (NumItem nmItem : items)
        {
            String formatNumber = nmItem.getNumber();
            // Database items are stored in the cache section matching fromNetwork, and mergeCache
            // then reads them back from the cache.
            if (fromNetwork)
            {
                instance.putInOnline(formatNumber, nmItem);
            }
            else
            {
                instance.putIn(formatNumber, nmItem);
            }
        }

        // 缓存读取结果
        mergeCache(resultMap, instance);

        // With the network in use, a result whose item is missing, invalid and needing an online
        // check, or stale ends run here without a report, leaving it to BatchCallback.
        if (fromNetwork)
        {
            for (NumAllInfoItem item : resultMap.values())
            {
                NumItem numItem = item.getNumItem();
                if (numItem == null)
                {
                    return;
                }
                if (!numItem.isValid())
                {
                    if(numItem.needsOnlineCheck())
                        return;
                }
                if (numItem.isStale())
                    return;
            }
        }

        // If the map is still short of total, this returns false and run ends with no callback.
        notifyIfComplete(resultMap);

    }

    /**
     * 从NumItemCache中读取结果合并到结果集中
     *
     * @param resultMap
     *            结果集
     * @param cache
     *            缓存
     */
    final void mergeCache(
        HashMap<String, NumAllInfoItem> resultMap,
        NumItemCache cache)
    {
        // Reads only numbers still in requests, which notifyIfComplete shrinks; cache entries
        // replace matching keys, and other entries stay.
        HashMap<String, NumAllInfoItem> cacheMarkItems =
                cache.getItemFromCacheByNumbers(requests);
        resultMap.keySet().removeAll(cacheMarkItems.keySet());
        resultMap.putAll(cacheMarkItems);
    }

    /**
     * 是否满了，是则进行回调操作
     *
     * @param resultMap
     *            结果集
     * @return 是否满了
     */
    boolean notifyIfComplete(HashMap<String, NumAllInfoItem> resultMap)
    {
        // While results are incomplete, requests whose item is valid, fresh and needs no online
        // check are dropped from requests. The callback fires only when the result count equals
        // total, and only once.
        if (resultMap != null && resultMap.size() < total)
        {
            // Entries whose item is missing or invalid keep their request, so later merges still
            // look them up.
            for (Map.Entry<String, NumAllInfoItem> entry : resultMap
                    .entrySet())
            {
                NumItem numItem = entry.getValue().getNumItem();
                if (numItem != null && numItem.isValid())
                {
                    if(numItem.needsOnlineCheck())
                        continue;
                    if(numItem.isStale())
                        continue;
                    removeRequest(entry.getKey());
                }
            }
        }
        if (resultMap != null && resultMap.size() == total)
        {
            // compareAndSet lets only the first of run or BatchCallback to see a full map send
            // onSuccess; later calls still return true.
            if (callback != null && notified.compareAndSet(false, true))
            {
                callback.onSuccess(resultMap);
            }
            return true;
        }
        return false;
    }

    private void removeRequest(String hash)
    {
        Iterator<RequestData> it = requests.iterator();
        while (it.hasNext())
        {
            if (TextUtils.equals(hash, it.next().getNumber()))
            {
                it.remove();
                // Numbers are unique in requests after deduplication, so the first match is the
                // only one.
                break;
            }
        }
    }

    /**
     * 获得条目查询结果
     */
    private List<NumItem> queryNetworkItems()
    {
        ArrayList<YellowPageData> pdata = new ArrayList<YellowPageData>();
        List<String> numbers = new ArrayList<String>(pdata.size());
        // Each request becomes a lookup record with tags parsed from its message body, plus a
        // formatted number for the database; both lists keep request order.
        for (RequestData rdItem : requests)
        {
            YellowPageData ypData =
                new YellowPageData(rdItem.getDataType(),
                    rdItem.getOperationType(), rdItem.getDuration(),
                    rdItem.getNumber(), -1);
            ypData.setTags(parseTags(rdItem.getMsgBody()));
            ypData.setShopId(rdItem.getShopId());
            ypData.setPrimaryPhone(rdItem.getPrimaryPhone());
            ypData.setRingTime(rdItem.getRingTime());
            ypData.setRecordTime(rdItem.getRecordTime());
            ypData.setSlotId(rdItem.getSlotId());
            pdata.add(ypData);
            numbers.add(PhoneUtil.getFormatNumber(rdItem.getNumber()));
        }
        NumManager numManager = NumManager.getInstnace();
        ArrayList<NumMarkerEntry> cancelList =
            new ArrayList<NumMarkerEntry>();
        // The same cancelList goes to both the database call and the network call.
        List<NumItem> items =
            numManager.getNumItemsFromDb(pdata, numbers, cancelList);
        if (fromNetwork)
        {
            // 每20个号码一批
            numManager.getNumItemsFromNetwork(pdata, 0.0F, 0.0F, new BatchCallback(this,
                    (pdata.size() / 20 + (pdata.size() % 20 > 0 ? 1
                            : 0))), cancelList);
        }
        return items;
    }
}
