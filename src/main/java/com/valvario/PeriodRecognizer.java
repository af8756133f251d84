package com.valvario;

/**
 * A time of day before a bracketed date (下午3:00(7月14日); rule 10).
 */
public class PeriodRecognizer extends TimeRuleRecognizer {
    private static final int[][] RULES = {{10, 4, 5, 6, 1, 2, 3, 0, 0}};

    @Override
    protected int[][] rules() {
        return RULES;
    }
}
