/*
 * Holds a page's strokes and the y range of their points, which the parser fills only for some
 * page types; the full constructor keeps the caller's list itself rather than a copy.
 */
package com.prinenor.data;

import java.util.ArrayList;

public class PageData {
    public ArrayList<StrokeData> strokes = new ArrayList<StrokeData>();
    public float minY = 0;
    public float maxY = 0;

    public PageData() {
    }

    public PageData(PageMeta meta, Snapshot snapshot, ArrayList<StrokeData> strokes) {
        this.strokes = strokes;
    }


    @Override
    public int hashCode() {
        // Hashes are summed, so the order of the strokes does not change the result.
        int ret = 0;
        for (StrokeData stroke : strokes) {
            ret += stroke.hashCode();
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        for (StrokeData stroke : strokes) {
            ret.append(stroke.toString());
        }
        return ret.toString();
    }
}
