/*
 * Read-only view of a stroke point: position, size, color, pressure, time and type.
 */
package com.prinenor.data;

/**
 * 笔画点
 */
public interface StrokePoint {

    float getX();

    float getY();

    float getSize();

    String getColor();

    float getPressure();

    long getTime();

    int getType();
}
