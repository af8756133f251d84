/*
 * Runs the merge on the handler thread and turns doSync's return code into callback events: 2
 * becomes error 1010, any other positive code becomes error 1003, and 0 with the cancel flag set
 * becomes onCancelled.
 */
package com.syteza.sync.engine.merge;

import com.syteza.sync.engine.SyncEngine;

class MergeRunnable implements Runnable {

    final MappingMerger outer;

    MergeRunnable(MappingMerger outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        int ret = outer.doSync();
        // Success without cancellation reports nothing here, because doSync has already called
        // onFinished.
        if (outer.callback == null) {
            return;
        }
        if (ret > 0) {
            if (1 == ret) {
                outer.callback.onError(1003, "DataAccessProxy op failed");
            } else if (2 == ret) {
                outer.callback.onError(1010, "luid is too long or empty");
            } else {
                outer.callback.onError(1003, "DataAccessProxy op failed");
            }
        } else if (SyncEngine.getInstance().IsCancelFlag()) {
            outer.callback.onCancelled();
        }

    }
}
