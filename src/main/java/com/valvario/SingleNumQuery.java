/*
 * Looks up one number through three levels: the shared cache, the local database, then, if the
 * request allows it, the lookup service through a NetItemCallback registered in
 * PendingRequestCache. run stops at the first level that invokeCallbackIfNeeded accepts: a valid
 * item, or a number the cache marks as already queried. A database result is cached only when it
 * needs no further checking. onFail is sent only when the database has nothing and the network is
 * not allowed. The class also picks the SMS menu whose keywords the message contains and asks the
 * service for that menu.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.util.PhoneUtil;
import com.calrorix.android.contacts.netparser.NumManager;
import com.calrorix.android.contacts.netparser.model.NumItem;
import com.calrorix.android.contacts.netparser.model.YellowPageData;
import com.calrorix.sdk.yellow.ISingleCallback;
import com.calrorix.sdk.yellow.YellowPageEngine;
import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.entry.RequestData;

import java.util.List;

import org.json.JSONArray;

/**
 * 单个号码查询
 */
public class SingleNumQuery
    extends TagParser
{
    static final String TAG = "wc";

    /** client request data. */
    final RequestData request;

    /** 是否直接使用数据库结果 */
    private final boolean dbOnly;

    /** 回调接口 */
    final ISingleCallback callback;

    /**
     * @param dir
     *            文件目录
     * @param rdata
     *            请求对象
     * @param callback
     *            回调对象
     */
    SingleNumQuery(String dir, RequestData rdata,
        ISingleCallback callback)
    {
        this(dir, rdata, false, callback);
    }

    /**
     * @param dir
     *            目录
     * @param rData
     *            请求对象
     * @param dbOnly
     *            是否直接使用数据库结果
     * @param callback
     *            回调对象
     */
    public SingleNumQuery(String dir, RequestData rData, boolean dbOnly,
        ISingleCallback callback)
    {
        super(dir);
        this.request = rData;
        this.dbOnly = dbOnly;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        NumItemCache instance = NumItemCache.getInstance();
        final String number = request.getNumber();
        NumItem numItem = instance.get(number);
        if (invokeCallbackIfNeeded(numItem))
        {
            return;
        }

        PendingRequestCache pendingCache =
            PendingRequestCache.getInstance();
        CancellableTask task = new NetItemCallback(this, pendingCache, instance, number);

        // Registered before queryItem, which needs task.isMain() to be true before calling the
        // network; main starts false.
        pendingCache.addRequest(request, task);

        // 缓存没发现, 从db 和 网络读取.
        numItem = queryItem(task);
        if(debug)
            AppLog.debug(TAG, "11.QuerySingle query is called: " + request);

        // save db result
        if (numItem != null && numItem.isValid() && !(numItem.needsOnlineCheck() && !dbOnly)
                && !numItem.isStale() && !request.isFromInCallUI())
        {
            // Reached only for a valid, fresh item not from the in-call screen that needs no
            // online check, or any such item when dbOnly is set; the cache section follows the
            // request's network setting.
            if (request.isAccessNetwork())
            {
                instance.putInOnline(number, numItem);
            }
            else
            {
                instance.putIn(number, numItem);
            }
        }
        // Sends onSuccess for a valid database item even when the network was also asked.
        invokeCallbackIfNeeded(numItem);

        // Without network access, queryItem made no network call for this task, so it is marked
        // not main.
        if (!request.isAccessNetwork())
        {
            task.setMain(false);
        }

        // 当从缓存和数据库中读取失败时，直接调用clinetCallback
        if (numItem == null && !request.isAccessNetwork() && callback != null)
        {
            if(debug)
                AppLog.debug(TAG, "19.mClientCallback onFail is called : " + request);
            // Only a null item leads here; an invalid item gets no onFail from run.
            callback.onFail();
        }
    }

    /** 调用通知回调 */
    boolean invokeCallbackIfNeeded(NumItem item)
    {
        final String number = request.getNumber();
        if (debug)
            AppLog.debug(TAG, "20: invokeCallbackIfNeeded is called" + request);
        // 查询到结果
        if (item != null && item.isValid())
        {
            // A valid item counts as an answer even if stale or needing an online check; e.g. a
            // stale valid cache item stops run before the database is read.
            if (callback != null)
            {
                if (debug)
                    AppLog.debug(TAG, "13.Client callback is called: " + request);
                NumAllInfoItem allInfoItem = new NumAllInfoItem(number, item);
                callback.onSuccess(allInfoItem);
            }
            else
            {
                if (debug)
                    AppLog.debug(TAG, "18.Client callback is null: " + request);
            }
            return true;
        }
        // A number already queried in this mode stops further lookups with no client callback.
        if (NumItemCache.getInstance().isQueried(request.isAccessNetwork(),
                number))
        {
            if (debug)
                AppLog.debug(TAG, "16.invokeCallbackIfNeeded return true but no result: " + request);
            return true;
        }
        return false;
    }

    /**
     * 获得条目查询结果
     */
    private NumItem queryItem(CancellableTask task)
    {
        final String number = request.getNumber();
        // 请求对象
        YellowPageData yellowPageData = new YellowPageData(request.getDataType(),
                request.getOperationType(), request.getDuration(), number, -1);
        yellowPageData.setTags(parseTags(request.getMsgBody()));
        yellowPageData.setShopId(request.getShopId());
        yellowPageData.setPrimaryPhone(request.getPrimaryPhone());
        yellowPageData.setRingTime(request.getRingTime());
        yellowPageData.setRecordTime(request.getRecordTime());
        yellowPageData.setSlotId(request.getSlotId());

        NumManager numManager = NumManager.getInstnace();
        String phone = number;
        // Indian numbers are looked up in the database as given; others are formatted first.
        if(!YellowPageEngine.isIndian())
        {
            phone = PhoneUtil.getFormatNumber(number);
        }
        NumItem numItem = numManager.getNumItemFromDb(phone, request.getDataType());
        if(debug)
            AppLog.debug(TAG, "21.Callback is main:" + task.isMain()
                    + "| QuerySingle.getNumInfoItem is called: " + request);
        // The dbOnly shortcut takes only a fresh, valid item that needs an online check; any other
        // item falls through to the network test.
        if (dbOnly && numItem != null && !numItem.isStale() && numItem.isValid()
            && numItem.needsOnlineCheck())
        {
            // 返回数据库的查询结果
            if(debug)
                AppLog.debug(TAG, "17.QuerySingle.getNumInfoItem return db result: " + request);
            return numItem;
        }
        // 本地数据库未获得则查询网络
        if (((numItem == null || !numItem.isValid() || numItem.needsOnlineCheck())
            || numItem.isStale())
            && request.isAccessNetwork()
            && task.isMain())
        {
            if(debug)
                AppLog.debug(TAG, "12.NumManager getNumFromNetwork is called: " + request);
            // Reached for a missing, invalid, stale or check-needing item when the network is
            // allowed and the task is main. The answer goes to task, while the database item,
            // possibly null, is still returned.
            numManager.getNumFromNetwork(numItem,
                request.getLng(), request.getLat(), task,
                yellowPageData);
        }

        return numItem;
    }

    /**
     * 寻找匹配短信菜单
     */
    protected NumItem.Menu findMatchingMenu(NumItem item)
    {
        if (item == null)
        {
            return null;
        }

        NumItem.Menu menu = null;
        List<NumItem.Menu> menus = item.getMenus();
        // Returns the first matching menu in list order, or null when there are no menus, no
        // message or no match.
        if (menus != null && menus.size() > 0)
        {
            String msg = request.getMsgBody();
            if (TextUtils.isEmpty(msg))
            {
                return menu;
            }

            for (NumItem.Menu eachMenu : menus)
            {
                List<String> keys = eachMenu.getKeywords();
                String key = eachMenu.getKeyword();

                boolean hitKeys = false;
                // Every keyword in the list must occur; e.g. balance and card match 'card balance
                // low' but not 'card low'. i reaches keys.size() only if none is missing.
                if (keys != null && keys.size() > 0)
                {
                    int i = 0;
                    for (; i < keys.size(); ++i)
                    {
                        if (!msg.contains(keys.get(i)))
                        {
                            break;
                        }
                    }

                    if (i >= keys.size())
                    {
                        hitKeys = true;
                    }
                }
                else if (!TextUtils.isEmpty(key))
                {
                    // Used only when the list is null or empty; a menu with neither a list nor a
                    // keyword never matches.
                    hitKeys = msg.contains(key);
                }

                if (hitKeys)
                {
                    menu = eachMenu;
                    break;
                }
            }
        }
        return menu;
    }

    /**
     * 异步获取短信菜单
     */
    protected void asyncGetSmsMenu(NumItem item, NumItem.Menu menu)
    {
        NumItemCache instance = NumItemCache.getInstance();
        final String number = request.getNumber();
        CancellableTask task = new MenuNetCallback(this, instance, number);
        asyncGetSmsMenuFromNet(item, menu, task);
    }

    /**
     * 异步获取短信菜单信息，通过网络
     */
    private void asyncGetSmsMenuFromNet(NumItem item, NumItem.Menu menu,
        CancellableTask task)
    {
        final String number = request.getNumber();
        YellowPageData data = new YellowPageData(request.getDataType(),
                request.getOperationType(), request.getDuration(),
                request.getNumber(), -1);

        NumManager numManager = NumManager.getInstnace();
        // With a chosen menu, its keywords and one text are sent: the description, or else the
        // single keyword; e.g. description X gives tags ["X"].
        if (menu != null)
        {
            // 指定点击的短信菜单信息
            data.setMenuClicked(true);
            data.setMenuKeywords(menu.getKeywords());

            // 带上短信菜单的文本信息
            JSONArray attrs = new JSONArray();
            String desc = menu.getDescription();
            if (!TextUtils.isEmpty(desc))
            {
                attrs.put(desc);
            }
            else
            {
                attrs.put(menu.getKeyword());
            }
            data.setTags(attrs.toString());
        }

        data.setNumber(number);
        // item must not be null, since its id is read here.
        data.setItemId(item.getItemId());
        data.setShopId(request.getShopId());
        data.setRingTime(request.getRingTime());
        data.setRecordTime(request.getRecordTime());
        data.setPrimaryPhone(request.getPrimaryPhone());
        data.setSlotId(request.getSlotId());
        if(debug)
            AppLog.debug(TAG, "24.asyncGetSmsMenuFromNet yellowPageData is : " + data);
        numManager.getSmsMenuFromNetwork(item, request.getLng(),
            request.getLat(), task,
            data);
    }
}
