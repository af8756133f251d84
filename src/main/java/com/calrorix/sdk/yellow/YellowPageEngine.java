package com.calrorix.sdk.yellow;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.sdk.yellow.update.Updater;
import com.calrorix.sdk.safety.SafeExecutor;
import com.calrorix.sdk.yellow.entry.RequestData;
import com.valvario.NumDicManager;
import com.calrorix.android.contacts.netparser.model.NumItem;
import com.valvario.BatchNumQuery;
import com.valvario.SingleNetRequest;
import com.valvario.SingleNumQuery;
import com.valvario.SyncItemFetcher;

import java.util.List;
import com.valvario.YellowPageObservers;

/**
 * The yellow-page engine: number lookups over the shipped number dictionaries.
 */
public class YellowPageEngine {
    public static boolean DEBUG = false;

    /**
     * Loads the number dictionaries in the background, starts their updates (Updater, with its
     * periodic alarm) and drops cached answers when the user marks or corrects a number.
     */
    public static void init(Context context) {
        ComManager.init(context);
        NumDicManager.init(context);
        Updater.init(context);
        Updater.initAlarm(context, 3);
        YellowPageObservers.register(context, null);
    }

    /**
     * Looks the request's number up (cache, number dictionaries, then the lookup service) in the
     * background; the callback gets the answer.
     */
    public static void queryNumInfo(RequestData request, ISingleCallback callback) {
        String dir = ComManager.appContext.getFilesDir().getPath();
        new SafeExecutor("yellow_page").asyncExecute(new SingleNumQuery(dir, request, false, callback));
    }

    /** Looks the numbers up (cache, dictionaries, then the service when the first may use it). */
    public static void queryNumInfos(List<RequestData> requests, IListCallback callback) {
        String dir = ComManager.appContext.getFilesDir().getPath();
        new SafeExecutor("yellow_page").asyncExecute(new BatchNumQuery(dir, requests, callback));
    }

    /** Asks the lookup service for the number, waiting up to the request's timeout; null if none. */
    public static NumItem queryNumInfoFromNet(RequestData request) {
        return new SyncItemFetcher(request, new YellowPageEngine(), null).fetch();
    }

    public void asyncGetItemFromNet(RequestData request, ISingleCallback callback, NumItem item) {
        String dir = ComManager.appContext.getFilesDir().getPath();
        new SafeExecutor("yellow_page").asyncExecute(new SingleNetRequest(dir, request, callback, item));
    }

    /**
     * Whether the SIM is an Indian one; Indian numbers are looked up as written.
     */
    public static boolean isIndian() {
        Context context = ComManager.appContext;
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "in".equalsIgnoreCase(tm.getSimCountryIso());
    }
}
