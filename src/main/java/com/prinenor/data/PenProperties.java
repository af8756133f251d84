/*
 * Mutable pen settings for one stroke, defaulting to 1 for the three type codes, 0xff000000 for
 * color, 255 for alpha, size 10 and style -1 until a table block sets it. clone is Object's field
 * copy, and every field is primitive.
 */
package com.prinenor.data;

import com.prinenor.data.interfaces.PaintStyle;

public class PenProperties implements Cloneable {

    public int type = 1;
    public int internalType = 1;
    public int shape = 1;

    public int color = 0xff000000;
    public int alpha = 0XFF;

    public float size = 10;
    public int style = -1;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "PenProp{" +
                "type=" + type +
                "internalType=" + internalType +
                ", shape=" + shape +
                ", color=" + color +
                ", alpha=" + alpha +
                ", size=" + size +
                ", style=" + style +
                '}';
    }
}
