/*
 * Sorts strings longest first; equal lengths compare as 0, so the stable Collections.sort keeps
 * their earlier order.
 */
package com.valvario;

import java.util.Comparator;

class LengthDescComparator implements Comparator {

    final
    BalanceNoticeParser owner;

    LengthDescComparator(BalanceNoticeParser BalanceNoticeParser) {
        owner = BalanceNoticeParser;
    }

    @Override
    public int compare(Object obj, Object obj1) {
       return compareByLength((String) obj, (String) obj1);
    }

    /**
     * Returns -1 if s is longer, 1 if shorter.
     */
    public int compareByLength(String s, String s1) {
        if (s.length() > s1.length()) {
            return -1;
        }
        return s.length() >= s1.length() ? 0 : 1;
    }
}
