package com.valvario;

import java.util.Comparator;

/**
 * Longer strings first, so a longer text is taken out of the message before its parts.
 */
class PackageNoticeLengthComparator implements Comparator<String> {
    final PackageNoticeFilter owner;

    PackageNoticeLengthComparator(PackageNoticeFilter owner) {
        this.owner = owner;
    }

    @Override
    public int compare(String s, String s1) {
        return Integer.compare(s1.length(), s.length());
    }
}
