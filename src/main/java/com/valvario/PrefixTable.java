/*
 * SparseArray from seven-digit integer keys to int[][] values, filled once in the constructor. All
 * 26 entries hold the same shape, {{25}, {0, 13}}, but each put builds its own arrays, so changing
 * one entry's arrays leaves the others unchanged.
 */
package com.valvario;

import android.util.SparseArray;

final class PrefixTable extends SparseArray<int[][]> {
    PrefixTable() {
        // SparseArray keeps its keys sorted for binary search, so the out-of-order last key,
        // 1395675, still lands in numeric position; putting an existing key again would replace
        // its value.
        put(1350059, new int[][]{{25}, {0, 13}});
        put(1350566, new int[][]{{25}, {0, 13}});
        put(1350567, new int[][]{{25}, {0, 13}});
        put(1350568, new int[][]{{25}, {0, 13}});
        put(1351568, new int[][]{{25}, {0, 13}});
        put(1351569, new int[][]{{25}, {0, 13}});
        put(1360568, new int[][]{{25}, {0, 13}});
        put(1370567, new int[][]{{25}, {0, 13}});
        put(1370568, new int[][]{{25}, {0, 13}});
        put(1380561, new int[][]{{25}, {0, 13}});
        put(1380567, new int[][]{{25}, {0, 13}});
        put(1380568, new int[][]{{25}, {0, 13}});
        put(1385670, new int[][]{{25}, {0, 13}});
        put(1390568, new int[][]{{25}, {0, 13}});
        put(1390967, new int[][]{{25}, {0, 13}});
        put(1390968, new int[][]{{25}, {0, 13}});
        put(1395587, new int[][]{{25}, {0, 13}});
        put(1395668, new int[][]{{25}, {0, 13}});
        put(1395669, new int[][]{{25}, {0, 13}});
        put(1395670, new int[][]{{25}, {0, 13}});
        put(1395672, new int[][]{{25}, {0, 13}});
        put(1395674, new int[][]{{25}, {0, 13}});
        put(1395677, new int[][]{{25}, {0, 13}});
        put(1396557, new int[][]{{25}, {0, 13}});
        put(1396573, new int[][]{{25}, {0, 13}});
        put(1395675, new int[][]{{25}, {0, 13}});
    }
}
