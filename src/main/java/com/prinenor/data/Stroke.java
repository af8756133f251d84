/*
 * Wraps one parsed stroke and exposes its points through the StrokePoint interface.
 */
package com.prinenor.data;

import com.prinenor.data.bean.EntInkPointBean;

import java.util.ArrayList;
import java.util.List;

public class Stroke {
    public final StrokeData data;

    /**
     * 构造函数
     *
     * @param data 笔画数据
     * @param type 笔画类型
     */
    public Stroke(StrokeData data, int type) {
        // The type argument is not stored; only the stroke data is kept.
        this.data = data;
    }

    /**
     * 获取笔画点列表
     *
     * @return 笔画点列表
     */
    public List<StrokePoint> getPoints() {
        // Each call builds a fresh list with every point wrapped in a new EntInkPointBean; null or
        // empty point data gives an empty list.
        List<StrokePoint> list = new ArrayList<>();
        ArrayList<StrokePointData> points = data.points;
        if (points != null && points.size() > 0) {
            for (StrokePointData point : points) {
                list.add(new EntInkPointBean(point));
            }
        }
        return list;
    }
}
