package com.valvario;

/**
 * A date with a bracketed weekday and a time range (7月14日(周五)15:00-16:00; rule 5).
 */
public class FuzzyTimeRecognizer extends TimeRuleRecognizer {
    private static final int[][] RULES = {{5, 1, 2, 3, 4, 5, 6, 7, 8}};

    @Override
    protected int[][] rules() {
        return RULES;
    }
}
