/*
 * Page contract: load content, report size and type, return strokes filtered by type.
 */
package com.prinenor.data;

import java.util.List;

public interface Page {
    /**
     *  加载页面
     * @param page 页面
     */
    void load(Page page);

    float getWidth();

    float getHeight();

    int getType();

    List<Stroke> getStrokes(int type);
}
