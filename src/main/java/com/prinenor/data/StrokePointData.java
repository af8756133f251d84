/*
 * Holds one sampled pen point: its position plus pressure, tilt, orientation and timestamp, with
 * size, color and pen type fields that callers set directly.
 */
package com.prinenor.data;

import java.io.Serializable;

public class StrokePointData implements Serializable, Cloneable {

    public float x;
    public float y;
    public float pressure = 0;
    public float size;
    public float tilt = 0;
    public float orientation = 0;
    public long time = 0;
    public String colorHex;
    public int penType;

    /**
     * With this position-only constructor, pressure, tilt, orientation and time stay 0, and size,
     * colorHex and penType keep Java defaults.
     */
    public StrokePointData(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public StrokePointData(
            float x,
            float y,
            float pressure,
            float tilt,
            long time,
            float orientation
    ) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.tilt = tilt;
        this.time = time;
        this.orientation = orientation;
    }

    /**
     * The text leaves out size, colorHex and penType.
     */
    @Override
    public String toString() {
        return "SerPoint{" +
                "x=" + x +
                ", y=" + y +
                ", pressure=" + pressure +
                ", tilt=" + tilt +
                ", orientation=" + orientation +
                ", time=" + time +
                '}';
    }

    /**
     * Object.clone makes a field-by-field copy, so the copy shares the colorHex string reference.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
