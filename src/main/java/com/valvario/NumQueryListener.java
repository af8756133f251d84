package com.valvario;

import com.calrorix.android.contacts.netparser.model.NumItem;

import java.util.List;

/**
 * Told what the number lookup service answered. A listener takes the answer either with its
 * reply (onSuccess, onListSuccess) or by where it came from (onNumItem, onNumItems); the first
 * pair hands on to the second unless a listener takes it itself.
 */
public interface NumQueryListener {
    /** Where an answer came from. */
    enum Type {
        DATABASE, NETWORK
    }

    default void onSuccess(NetRequest.DataHolder dataHolder, NumItem result) {
        onNumItem(dataHolder.type, result);
    }

    default void onListSuccess(NetRequest.DataHolder dataHolder, List<NumItem> result) {
        onNumItems(dataHolder.type, result);
    }

    default void onNumItem(Type type, NumItem item) {
    }

    default void onNumItems(Type type, List<NumItem> items) {
    }

    void onError(Throwable e);

    boolean isFinished();
}
