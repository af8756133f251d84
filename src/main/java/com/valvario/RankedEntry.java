/*
 * A ParcelEntry that also stores a length in count and sorts by position, then score, then text
 * length.
 */
package com.valvario;

class RankedEntry extends ParcelEntry {

    public RankedEntry(String name, String lbl, int p, int pos, int len) {
        super(name, lbl, p, pos);
        count = len;
    }

    public String getName() {
        return label;
    }

    public String getLabel() {
        return text;
    }

    @Override
    public int compareTo(Object o) {
        RankedEntry e = (RankedEntry)o;
        int i;
        // Ascending position comes first; on ties the higher score comes first, then the longer
        // text. For example, equal positions with this score 5 and the other 3 give 3 - 5 = -2,
        // placing this entry first.
        if (position == e.position) {
            int j;
            int k;
            if (score == e.score) {
                j = e.text.length();
                k = text.length();
            } else {
                j = e.score;
                k = score;
            }
            i = j - k;
        } else {
            i = position - e.position;
        }
        return i;
    }
}
