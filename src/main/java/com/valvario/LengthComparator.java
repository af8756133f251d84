package com.valvario;

import java.util.Comparator;

//The longest first
class LengthComparator implements Comparator {
    final MovieTicketParser owner;

    LengthComparator(MovieTicketParser parser) {
        owner = parser;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByLength((String) obj, (String) obj1);
    }

    public int compareByLength(String s, String s1) {
        //To let the longest word goes first.
        return s1.length() - s.length();
    }
}
