package com.calrorix.android.core;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.android.data.SmsEntity;
import com.valvario.SmsEntityCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the parse result of a message for a screen: a cached result comes back at once, anything
 * else is parsed in the background and handed to the callback. stop drops what is still pending.
 */
public class SmsEntityLoader {
    private static volatile SmsEntityLoader instance;
    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "SmsEntityLoader"));
    private volatile int generation;

    public interface OnSmsEntityLoadedListener {
        void onSmsEntityLoaded(long messageId, SmsEntity entity);
    }

    private SmsEntityLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SmsEntityLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (SmsEntityLoader.class) {
                if (instance == null) {
                    instance = new SmsEntityLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached result for the message when it was parsed from the same body; otherwise
     * returns null and parses it in the background, the engine starting first if it has not yet.
     */
    public SmsEntity loadSmsEntity(final long messageId, final String body, final String number, final long date,
                                   final OnSmsEntityLoadedListener listener) {
        SmsEntity cached = SmsEntityCache.getInstance().get(messageId);
        if (cached != null && TextUtils.equals(cached.getBody(), body)) {
            return cached;
        }
        final int started = generation;
        executor.execute(() -> {
            if (started != generation) {
                return;
            }
            SmsParserEngine engine = SmsParserEngine.getInstance(context);
            engine.initSync();
            SmsEntity entity = engine.parseMessage(messageId, body, number, date);
            SmsEntityCache.getInstance().cacheEntry(messageId, entity);
            if (started == generation && listener != null) {
                listener.onSmsEntityLoaded(messageId, entity);
            }
        });
        return null;
    }

    /**
     * Loads still queued or running are not reported.
     */
    public void stop() {
        generation++;
    }
}
