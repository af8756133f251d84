/*
 * Fixed list of CodeRangeLookup.CodeRange entries, built in the constructor. Each entry pairs a
 * code string, either a single value or a dash-separated range, with an integer. The list also
 * keeps the CodeRangeMap that created it.
 */
package com.valvario;

import java.util.ArrayList;

class NumberRangeList extends ArrayList<CodeRangeLookup.CodeRange> {
    final CodeRangeMap owner;

    private static final long serialVersionUID = 1L;

    NumberRangeList(CodeRangeMap o) {
        CodeRangeLookup.CodeRange codeRange;

        this.owner = o;
        // Entries keep the order of these add calls. Thirteen are added, and several share an
        // integer; for example, 9722 and 9724 both pair with 866.
        codeRange = new CodeRangeLookup.CodeRange("9722", 866);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("9724", 866);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("9720-9721", 865);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("9723", 865);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("9725-9729", 865);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("3670-3674", 288);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("4670-4674", 288);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("4685-4689", 291);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("4885-4889", 291);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("3675-3679", 297);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("4675-4679", 297);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("4680-4684", 298);
        add(codeRange);
        codeRange = new CodeRangeLookup.CodeRange("4880-4884", 298);
        add(codeRange);
    }
}
