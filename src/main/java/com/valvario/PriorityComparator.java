/*
 * Orders Rule objects by ascending getLevel(), returning the plain difference, so a lower level
 * sorts earlier.
 */
package com.valvario;

import java.util.Comparator;

final class PriorityComparator implements Comparator {
    PriorityComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.comparePriority((Rule) o1, (Rule) o2);
    }

    public int comparePriority(Rule r1, Rule r2) {
        int p1 = r1.getLevel();
        int p2 = r2.getLevel();
        return p1 - p2;
    }
}
