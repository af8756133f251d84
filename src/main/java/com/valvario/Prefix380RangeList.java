/*
 * Range list for prefix 380: numbers 9980 to 9984 give 710, and 9985 to 9989 give 706.
 */
package com.valvario;

import java.util.ArrayList;

class Prefix380RangeList extends ArrayList<CodeRangeLookup.CodeRange> {
    private static final long serialVersionUID = 1L;

    Prefix380RangeList(final CodeRangeMap map) {
        super();

        add(new CodeRangeLookup.CodeRange("9980-9984", 710));
        add(new CodeRangeLookup.CodeRange("9985-9989", 706));

    }
}
