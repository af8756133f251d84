package com.valvario;

/**
 * A day period or weekday before the date, with an optional end time (rules 3 and 6).
 */
public class OffsetTimeRecognizer extends TimeRuleRecognizer {
    private static final int[][] RULES = {{3, 2, 3, 4, 1, 5, 6, 7, 8}, {6, 2, 3, 4, 1, 5, 6, 7, 8}};

    @Override
    protected int[][] rules() {
        return RULES;
    }
}
