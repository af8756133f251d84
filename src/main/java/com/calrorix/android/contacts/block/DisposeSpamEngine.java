package com.calrorix.android.contacts.block;

/**
 * The spam engine's dispatch of rule data updates.
 */
public class DisposeSpamEngine {

    /**
     * Told when new spam rule data has arrived.
     */
    public interface OnUpdateListener {
        void onDataUpdated();
    }
}
