/*
 * Background job that builds a RecognitionRouter for the given types while holding the manager's
 * write lock, then marks the manager initialized. Failures are only logged, and the lock is always
 * released.
 */
package com.valvario;

import android.util.Log;

import com.calrorix.android.utils.TedSDKLog;

class ParserInitTask implements Runnable {
    final ParserManager owner;
    final String types;

    ParserInitTask(ParserManager owner, String types) {
        this.owner = owner;
        this.types = types;
    }

    @Override
    public void run() {
        try {
            owner.writeLock.lock();
            owner.parser = new RecognitionRouter(types, owner.context.getFilesDir().getAbsolutePath() + "/parser/",
                    new AsyncValueProvider(this));
            if (owner.parser != null) {
                owner.initialized = true;
            }
        } catch (Exception e) {
            TedSDKLog.d(ParserManager.TAG, Log.getStackTraceString(e));
        } finally {
            owner.writeLock.unlock();
        }
    }
}
