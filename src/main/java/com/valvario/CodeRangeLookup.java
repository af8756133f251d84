/*
 * Maps a serial string to an int code. Characters 3 to 5 pick a list of numeric ranges from
 * CodeRangeMap, and characters 6 to 9 are tested against each range in list order; the first
 * covering range supplies the code. Any miss, including a null or too-short serial, returns 1023.
 */
package com.valvario;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

public class CodeRangeLookup {

    public final static SparseArray<int[][]> tableByKey = new PrefixTable();

    private final static HashMap<String, ArrayList<CodeRange>> codeRanges = new CodeRangeMap();

    /**
     * Example: a serial whose characters 3 to 9 are 3709936 gives prefix 370 and number 9936,
     * which falls in 9935-9939 and returns 714.
     */
    public static int lookupPlatformCode(String serial) {
        if (TextUtils.isEmpty(serial) || serial.length() < 10) {
            return 1023;
        }
        final String prefix = serial.substring(3, 6);
        ArrayList<CodeRange> codeRanges = CodeRangeLookup.codeRanges.get(prefix);
        if (codeRanges == null) {
            return 1023;
        }
        final String number = serial.substring(6, 10);
        for (final CodeRange range : codeRanges) {
            if (range.covers(number)) {
                return range.getCode();
            }
        }
        return 1023;
    }


    static class CodeRange {
        private int start;
        private int end;
        private int code;

        /**
         * A line is either start-end or a single number, and both bounds are inclusive, so 9703
         * alone covers only 9703.
         */
        public CodeRange(String line, int code) {
            if (line.contains("-")) {
                String[] tmp = line.split("-");
                start = Integer.parseInt(stripLeadingZeros(tmp[0]));
                end = Integer.parseInt(stripLeadingZeros(tmp[1]));
            } else {
                start = Integer.parseInt(stripLeadingZeros(line));
                end = start;
            }

            this.code = code;
        }

        private static String stripLeadingZeros(String s) {
            while (s.startsWith("0") && s.length() > 1) s = s.substring(1);
            return s;
        }

        /**
         * Leading zeros are stripped before parsing, so 0012 reads as 12; non-digit input returns
         * false instead of throwing.
         */
        public boolean covers(String number) {
            number = stripLeadingZeros(number);
            int n;
            try {
                n = Integer.parseInt(number);
            } catch (NumberFormatException e) {
                return false;
            }
            if (start <= n && n <= end)
                return true;
            return false;
        }

        public int getCode() {
            return code;
        }
    }

   
}
