package com.lenovo.api.stylusprediction;

/**
 * One pen sample for the predictor: position, time, pressure, tilt and orientation. A sample
 * given by position alone counts as touching (pressure 1) at time 0.
 */
public class TouchPointP {
    private final float x;
    private final float y;
    private final long time;
    private final float pressure;
    private final float tilt;
    private final float orientation;

    public TouchPointP(float x, float y) {
        this(x, y, 0, 1f);
    }

    public TouchPointP(float x, float y, long time, float pressure) {
        this(x, y, time, pressure, 0f, 0f);
    }

    public TouchPointP(float x, float y, long time, float pressure, float tilt, float orientation) {
        this.x = x;
        this.y = y;
        this.time = time;
        this.pressure = pressure;
        this.tilt = tilt;
        this.orientation = orientation;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public long getTime() {
        return time;
    }

    public float getPressure() {
        return pressure;
    }

    public float getTilt() {
        return tilt;
    }

    public float getOrientation() {
        return orientation;
    }
}
