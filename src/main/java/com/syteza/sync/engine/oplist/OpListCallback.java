/*
 * Reports an op list run: its nodes, an error, or a cancel.
 */
package com.syteza.sync.engine.oplist;

import com.syteza.sync.engine.SyncNode;

import java.util.ArrayList;

public interface OpListCallback {
    void onResult(ArrayList<SyncNode> nodes);

    void onError(int code, String msg);

    void onCancel();
}
