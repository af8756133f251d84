/*
 * Collects date and time bubbles from a message by running a fresh QuadTagMatcher and then a fresh
 * TriTagMatcher over the body. Both run against one reference time held in the shared singleton.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds dates and times in a message written in English (TriTagMatcher, QuadTagMatcher) and
 * offers each as a calendar reminder bubble, relative to the reference time.
 */
public class BubbleRecognizer implements BubbleProvider {
    private static volatile BubbleRecognizer instance;
    /**
     * Defaults to the time the instance was made. Because the singleton is shared,
     * setReferenceTime changes the time for every later parse.
     */
    private long referenceTime = System.currentTimeMillis();

    private BubbleRecognizer() {
    }

    public static BubbleRecognizer getInstance() {
        if (instance == null) {
            synchronized (BubbleRecognizer.class) {
                if (instance == null) {
                    instance = new BubbleRecognizer();
                }
            }
        }
        return instance;
    }

    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
    }

    @Override
    public List<BubbleEntity> parseBubbles(String body, String number) {
        List<BubbleEntity> result = new ArrayList<>();
        // A reference time of 0 or less falls back to the current clock.
        long now = referenceTime > 0 ? referenceTime : System.currentTimeMillis();
        List<BubbleEntity> quad = new QuadTagMatcher().parse(body, now);
        // A matcher may return null, in which case its bubbles are skipped. Quad results always
        // come before tri results in the list.
        if (quad != null) {
            result.addAll(quad);
        }
        List<BubbleEntity> tri = new TriTagMatcher().parse(body, now);
        if (tri != null) {
            result.addAll(tri);
        }
        return result;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
