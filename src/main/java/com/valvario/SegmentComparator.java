package com.valvario;

import java.util.Comparator;

/**
 * Longer strings first, so a longer text is taken out of the message before its parts.
 */
class SegmentComparator implements Comparator<String> {
    final PlanTextCleaner owner;

    SegmentComparator(PlanTextCleaner owner) {
        this.owner = owner;
    }

    @Override
    public int compare(String s, String s1) {
        return Integer.compare(s1.length(), s.length());
    }
}
