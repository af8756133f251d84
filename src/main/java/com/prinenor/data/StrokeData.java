/*
 * Holds one drawn stroke: its pen settings, ordered sample points, an order value and optional
 * styled text. It can render the points as a smoothed path string. setType writes both the given
 * type and a remapped internal type into the PenProperties object, while toString reads only the
 * point list.
 */
package com.prinenor.data;

import android.text.Spanned;

import java.util.ArrayList;

public class StrokeData implements Cloneable {
    public String path = null;
    public PenProperties penProperties = new PenProperties();
    public ArrayList<StrokePointData> points = new ArrayList<StrokePointData>();
    public int order = 1;
    public Spanned text = null;

    public void setType(int type) {
        penProperties.type = type;
        // Any type not handled below, including 1, 6 and 8, falls back to internal type 1. Type 7
        // maps to 6 and 9 maps to 8, and the others keep their value.
        int internalType = 1;

        switch (type) {
            case 2:
                internalType = 2;
                break;
            case 3:
                internalType = 3;
                break;
            case 4:
                internalType = 4;
                break;
            case 5:
                internalType = 5;
                break;
            case 7:
                internalType = 6;
                break;
            case 9:
                internalType = 8;
                break;
            case 10:
                internalType = 10;
                break;
            case 11:
                internalType = 11;
                break;
        }

        penProperties.internalType = internalType;
        penProperties.size = penProperties.size;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();

        int size = points.size();

        ret.append("");
        // With fewer than three points the result is an empty string.
        if (size < 3) {
            return ret.toString();
        }
        StrokePointData startPoint = points.get(0);
        ret.append("M").append(startPoint.x).append(",").append(startPoint.y).append(" ");
        int i = 1;
        // Each middle point becomes a quadratic control point whose end is the midpoint to the
        // next sample, so (0,0),(2,2),(4,0) gives "M0.0,0.0 Q2.0,2.0,3.0,1.0,L4.0,0.0".
        while (i < size - 1) {
            StrokePointData temp = points.get(i);
            float nextX = temp.x;
            float nextY = temp.y;
            ret.append("Q").append(nextX).append(",").append(nextY).append(",")
                    .append((nextX + points.get(i + 1).x) / 2).append(",")
                    .append((nextY + points.get(i + 1).y) / 2);

            ret.append(",");
            ++i;
        }

        StrokePointData endPoint = points.get(size - 1);
        ret.append("L").append(endPoint.x).append(",").append(endPoint.y);
        return ret.toString();
    }
}
