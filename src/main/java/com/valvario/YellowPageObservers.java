package com.valvario;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.calrorix.android.contacts.netparser.NetEnv;
import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.provider.YellowPageProvider;

public class YellowPageObservers {

    private static final boolean DEBUG = NetEnv.DEBUG;
    private static final String TAG = "vs";

    private static final Uri markerUri = Uri.withAppendedPath(YellowPageProvider.BASE_URI, "marker");
    private static final Uri correctorUri = Uri.withAppendedPath(YellowPageProvider.BASE_URI, "corrector");

    private ContentResolver resolver;
    private MarkerObserver markerObserver;
    private CorrectorObserver correctorObserver;
    private static YellowPageObservers instance = null;

    public static void register(Context context, Handler handler) {
        if (instance == null && context != null) {
            synchronized (YellowPageObservers.class) {
                if (instance == null) {
                    context = context.getApplicationContext();
                    instance = new YellowPageObservers(context, handler);
                }
            }
        }
    }

    private YellowPageObservers(Context context, Handler handler) {
        this.resolver = context.getContentResolver();
        this.markerObserver = new MarkerObserver(handler);
        this.correctorObserver = new CorrectorObserver(handler);
        this.resolver.registerContentObserver(markerUri, true, markerObserver);
        this.resolver.registerContentObserver(correctorUri, true, correctorObserver);
    }

    private void unregisterObservers() {
        synchronized (YellowPageObservers.class) {
            try {
                this.resolver.unregisterContentObserver(this.markerObserver);
                this.resolver.unregisterContentObserver(this.correctorObserver);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "" + e.getMessage());
                }
            }
        }
    }

    public static void unregister() {
        if (instance != null) {
            instance.unregisterObservers();
            instance = null;
        }
    }

    static class CorrectorObserver extends ContentObserver {
        public CorrectorObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            NumItemCache.getInstance().clearAll();
        }
    }

    static class MarkerObserver extends ContentObserver {
        public MarkerObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            NumItemCache.getInstance().clearAll();
        }
    }
}
