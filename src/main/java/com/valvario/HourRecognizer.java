package com.valvario;

/**
 * A day of the month with a time (15日 下午3:00; rules 9 and 11).
 */
public class HourRecognizer extends TimeRuleRecognizer {
    private static final int[][] RULES = {{9, 1, 2, 3, 4, 5, 6, 0, 0}, {11, 1, 2, 3, 4, 5, 6, 0, 0}};

    @Override
    protected int[][] rules() {
        return RULES;
    }
}
