package com.prinenor.data;

import java.util.ArrayList;

public class PageData {
    public ArrayList<Stroke2> strokes = new ArrayList<Stroke2>();
    public float minY = 0;
    public float maxY = 0;

    public PageData() {
    }

    public PageData(PageMeta meta, Snapshot snapshot, ArrayList<Stroke2> strokes) {
        this.strokes = strokes;
    }


    @Override
    public int hashCode() {
        int ret = 0;
        for (Stroke2 stroke : strokes) {
            ret += stroke.hashCode();
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        for (Stroke2 stroke : strokes) {
            ret.append(stroke.toString());
        }
        return ret.toString();
    }
}
