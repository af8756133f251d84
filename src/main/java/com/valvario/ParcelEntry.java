/*
 * Holds one labelled text match with its position and score. compareTo orders matches by ascending
 * position, then by higher score first, then by longer text first.
 */
package com.valvario;

class ParcelEntry implements Comparable {
    /**
     * Neither constructor sets this, so it stays 0 unless other code assigns it.
     */
    protected int count;
    protected String label;
    protected String text;
    protected int position;
    protected int score;

    public ParcelEntry() {
    }

    public ParcelEntry(String label, String text, int position, int score) {
        this.label = label;
        this.text = text;
        this.position = position;
        this.score = score;
    }

    public int getPosition() {
        return this.position;
    }

    public int getScore() {
        return this.score;
    }

    public String getText() {
        return this.text;
    }

    public int getCount() {
        return this.count;
    }

    @Override   // java.lang.Comparable
    public int compareTo(Object obj) {
        ParcelEntry otherEntry = (ParcelEntry) obj;

        // For example, at equal position, scores 5 and 8 give other.score - this.score = 3 for the
        // score-5 entry, so the score-8 entry sorts first.
        if (this.position == otherEntry.position) {
            if (otherEntry.score != this.score) {
                return otherEntry.score - this.score;
            }
            return otherEntry.text.length() - this.text.length();
        }
        return this.position - otherEntry.position;
    }
}
