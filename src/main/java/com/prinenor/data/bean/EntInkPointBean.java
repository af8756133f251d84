package com.prinenor.data.bean;

import com.prinenor.data.StrokePoint;
import com.prinenor.data.StrokePointData;

/**
 * StrokePoint view over a StrokePointData. Each getter reads the wrapped object on every call, so
 * later changes to it show through.
 */
public class EntInkPointBean implements StrokePoint {
    private final StrokePointData serPoint;

    public EntInkPointBean(StrokePointData serPoint) {
        this.serPoint = serPoint;
    }

    @Override
    public String getColor() {
        return serPoint.colorHex;
    }

    public float getOrientation() {
        return serPoint.orientation;
    }

    @Override
    public float getPressure() {
        return serPoint.pressure;
    }

    @Override
    public float getSize() {
        return serPoint.size;
    }

    public float getTilt() {
        return serPoint.tilt;
    }

    @Override
    public long getTime() {
        return serPoint.time;
    }

    @Override
    public int getType() {
        return serPoint.penType;
    }

    @Override
    public float getX() {
        return serPoint.x;
    }

    @Override
    public float getY() {
        return serPoint.y;
    }
}
