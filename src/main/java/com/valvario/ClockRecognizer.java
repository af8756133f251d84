package com.valvario;

/**
 * A date with a clock time (2023-7-14 下午3点30; rule 4).
 */
public class ClockRecognizer extends TimeRuleRecognizer {
    private static final int[][] RULES = {{4, 1, 2, 3, 4, 5, 6, 0, 0}};

    @Override
    protected int[][] rules() {
        return RULES;
    }
}
