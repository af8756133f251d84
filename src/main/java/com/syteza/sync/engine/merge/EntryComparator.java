/*
 * Orders MappingData entries by guid in String natural order, then by resource type, so entries
 * that share a guid sit together with files (0) before texts (1).
 */
package com.syteza.sync.engine.merge;

import java.util.Comparator;

//compare class for mapping data list
    //compare guid, then resource type
class EntryComparator implements Comparator {

    final MappingMerger outer;

    EntryComparator(MappingMerger wrapper) {
        outer = wrapper;
    }

    public int compareEntries(MappingData e1, MappingData e2) {
        if (e1.guid.compareTo(e2.guid) != 0) {
            return e1.guid.compareTo(e2.guid) < 0 ? -1 : 1;
        } else if (e1.resType == e2.resType) {
            return 0;
        } else {
            return e1.resType < e2.resType ? -1 : 1;
        }
    }

    @Override
    public int compare(Object a, Object b) {
        // The casts make any element that is not a MappingData throw ClassCastException during
        // sorting.
        return compareEntries((MappingData) a, (MappingData) b);
    }
}
