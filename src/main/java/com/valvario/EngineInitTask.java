/*
 * Runs engine initialisation unless the engine's initialised flag is set; the flag is set before
 * runInit and cleared after, so it marks a run in progress, and a call made meanwhile returns null
 * at once.
 */
package com.valvario;

import com.calrorix.android.core.SmsParserEngine;

import java.util.concurrent.Callable;

public class EngineInitTask implements Callable<Void> {
    final SmsParserEngine engine;

    public EngineInitTask(SmsParserEngine loader) {
        this.engine = loader;
    }

    @Override
    public Void call() {
        return runInit();
    }

    public Void runInit() {
        if (!SmsParserEngine.isInitialised(engine)) {
            SmsParserEngine.setInitialised(engine, true);
            SmsParserEngine.runInit(engine);
            SmsParserEngine.setInitialised(engine, false);
        }
        return null;
    }
}
