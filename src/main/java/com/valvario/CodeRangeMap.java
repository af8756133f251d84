/*
 * Builds the prefix-to-range-list table used by CodeRangeLookup, one list per three-character
 * prefix; a prefix not put here makes lookups return the default code.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.HashMap;

final class CodeRangeMap extends HashMap<String, ArrayList<CodeRangeLookup.CodeRange>> {
    private static final long serialVersionUID = 1L;

    CodeRangeMap() {
        put("370", new Prefix370RangeList(this));
        put("380", new Prefix380RangeList(this));
        put("390", new NumberRangeList(this));
    }
}
