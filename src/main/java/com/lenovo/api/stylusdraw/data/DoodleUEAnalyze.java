/*
 * Singleton relay for tracking events: onAppEven forwards an event name and its data map to the
 * one registered DoodleUEListener, and drops the event when no listener is set.
 */
package com.lenovo.api.stylusdraw.data;

import java.util.HashMap;

public class DoodleUEAnalyze {
    private static DoodleUEAnalyze doodleUEAnalyze = null;
    private DoodleUEListener mDoodleUEListener;

    public static synchronized DoodleUEAnalyze getInstance() {
        if (null == doodleUEAnalyze) {
            doodleUEAnalyze = new DoodleUEAnalyze();
        }
        return doodleUEAnalyze;
    }

    public void onAppEven(String event, HashMap hashMap){
        if (mDoodleUEListener!=null){
            mDoodleUEListener.doodleCallback(event, hashMap);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void addListener(DoodleUEListener doodleUEListener) {
        mDoodleUEListener =  doodleUEListener;
    }
}
