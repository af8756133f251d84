/*
 * Writes one debug line with the sizes of the four lists that one group's filtering produced.
 */
package com.valvario;

import com.calrorix.android.common.update.model.UpdateFileItem;

import java.util.List;

/**
 * Logs what the filtering of one group of an update answer left.
 */
public class UpdateStatusReporter {
    public static void logFilterResult(String tag, String label, List<UpdateFileItem> list, List<UpdateFileItem> localItems,
                                       List<UpdateFileItem> delayList, List<UpdateFileItem> localDelayItems) {
        // For example, 2 to take, 5 recorded and nothing delayed gives "filter u: take 2, recorded
        // 5, delayed 0, delayed before 0" when label is "u".
        UpdateLog.logDebug(tag, "filter " + label + ": take " + size(list) + ", recorded " + size(localItems)
                + ", delayed " + size(delayList) + ", delayed before " + size(localDelayItems));
    }

    /**
     * A null list counts as 0.
     */
    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
