/*
 * Starts each AssetUpdater in the given list, in list order, passing every one the Android context
 * held by the engine; the list is used as given, not copied.
 */
package com.valvario;

import com.calrorix.android.core.SmsParserEngine;

import java.util.List;

public class ListenerNotifyTask implements Runnable {
    final SmsParserEngine engine;
    final List<AssetUpdater> listeners;

    public ListenerNotifyTask(SmsParserEngine loader, List<AssetUpdater> list) {
        this.engine = loader;
        this.listeners = list;
    }

    @Override
    public void run() {
        for (AssetUpdater listener : listeners) {
            listener.start(SmsParserEngine.getContext(engine));
        }
    }
}
