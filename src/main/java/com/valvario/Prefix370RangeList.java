/*
 * Range list for prefix 370. The ranges do not overlap, so each number gets at most one code
 * whatever the order; for example, 9702 gives 866 and 9703 gives 865.
 */
package com.valvario;

import java.util.ArrayList;

class Prefix370RangeList extends ArrayList<CodeRangeLookup.CodeRange> {
    private static final long serialVersionUID = 1L;

    Prefix370RangeList(final CodeRangeMap map) {
        super();

        add(new CodeRangeLookup.CodeRange("9935-9939", 714));
        add(new CodeRangeLookup.CodeRange("9930-9934", 717));
        add(new CodeRangeLookup.CodeRange("9700-9701", 865));
        add(new CodeRangeLookup.CodeRange("9703", 865));
        add(new CodeRangeLookup.CodeRange("9705-9709", 865));
        add(new CodeRangeLookup.CodeRange("9702", 866));
        add(new CodeRangeLookup.CodeRange("9704", 866));
    }
}
