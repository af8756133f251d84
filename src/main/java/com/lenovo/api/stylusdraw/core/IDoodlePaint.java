/*
 * Contract for pen styling: pen and highlighter each take a color string and a width, and paint,
 * input and eraser modes are chosen by a DoodlePaint.PaintType or an integer index.
 */
package com.lenovo.api.stylusdraw.core;

import com.lenovo.api.stylusdraw.DoodlePaint;

public interface IDoodlePaint {
    public void setPenStyle(String color, double width);
    public void setHighlighterStyle(String color, double width);

    void setDoodlePenMode(DoodlePaint.PaintType paintType);

    /**
     * @param eraseType    输入模式
     */
    void setInputMode(int eraseType);

    /**
     * @param eraseTypeIndex    橡皮擦模式
     */
    void applyEraserMode(int eraseTypeIndex);

    /**
     * @param typeIndex    精确擦除模式
     */
    void applyEraserPreciselyMode(int typeIndex);
}
