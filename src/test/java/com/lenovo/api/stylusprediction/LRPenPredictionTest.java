/*
 * Checks the linear-regression pen predictor: after setup it takes touch points one at a time and
 * returns a point estimated ahead of them once enough have come, or null before that or when the
 * settings were rejected.
 */
package com.lenovo.api.stylusprediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LRPenPredictionTest {

    /** Set up as StrokeView sets it up, a pen moving steadily right is predicted ahead of its last sample. */
    @Test
    public void predictsAheadOfAStraightStroke() {
        LRPenPrediction prediction = new LRPenPrediction();
        // These settings are accepted, which initialPrediction reports by returning true.
        assertTrue(prediction.initialPrediction(4, 1, 4));
        float lastX = 0;
        for (int i = 0; i < 30; i++) {
            // x grows by 5 per point from 10 to 155 while y stays 100. The third argument grows by
            // 4 per point from 1000.
            lastX = 10 + 5 * i;
            prediction.addPoint(new TouchPointP(lastX, 100, 1000 + 4 * i, 200));
            if (i == 10) {
                // After 11 points there is still no estimate.
                assertNull(prediction.getEstimatedPoint());
            }
        }
        TouchPointP point = prediction.getEstimatedPoint();
        assertNotNull(point);
        assertTrue("x " + point.getX(), point.getX() > lastX);
        // The predicted y stays within 1 of the constant 100.
        assertEquals(100, point.getY(), 1);
    }

    /** Settings out of range turn prediction off. */
    @Test
    public void badSettingsTurnPredictionOff() {
        LRPenPrediction prediction = new LRPenPrediction();
        // A first setting of 7 is rejected, and afterwards addPoint returns false and no estimate
        // is given.
        assertTrue(!prediction.initialPrediction(7, 1, 4));
        assertTrue(!prediction.addPoint(new TouchPointP(1, 1, 0, 1)));
        assertNull(prediction.getEstimatedPoint());
    }
}
