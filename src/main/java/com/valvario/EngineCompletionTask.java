/*
 * Runs engine initialisation, then calls onCompleted on the engine's initialise listener when one
 * is set, without touching the initialised flag that EngineInitTask checks.
 */
package com.valvario;

import com.calrorix.android.core.SmsParserEngine;

public class EngineCompletionTask implements Runnable {
    final SmsParserEngine engine;

    public EngineCompletionTask(SmsParserEngine loader) {
        this.engine = loader;
    }

    @Override
    public void run() {
        SmsParserEngine.runInit(engine);
        if (SmsParserEngine.getInitialiseListener(engine) != null) {
            SmsParserEngine.getInitialiseListener(engine).onCompleted();
        }
    }
}
