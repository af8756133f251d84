/*
 * Orders denoise spans, each a two-element [start, end] list, by ascending start and, for equal
 * starts, by descending end, so the widest cut at a position comes first.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Comparator;

class OffsetComparator implements Comparator {
    final BaseExtractor adaptee;

    OffsetComparator(BaseExtractor extractor) {
        this.adaptee = extractor;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareOffsets((ArrayList) o1, (ArrayList) o2);
    }

    public int compareOffsets(ArrayList<Integer> pair1, ArrayList<Integer> pair2) {
        return pair1.get(0).intValue() == pair2.get(0).intValue() ? pair2.get(1).intValue() - pair1.get(1).intValue() : pair1.get(0).intValue() - pair2.get(0).intValue();
    }
}
