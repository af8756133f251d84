package com.valvario;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeParser2Test {

    /** Every date rule compiles, and the recognisers find each rule in the compiled list. */
    @Test
    public void everyDateRuleIsCompiled() {
        int rules = 0;
        for (int type = 1; type <= 4; type++) {
            String pattern;
            for (int id = 1; (pattern = TimeParser2.getPattern(id, type)) != null; id++) {
                int index = TimeParser2.patternStrings.indexOf(pattern);
                assertTrue(type + "/" + id, index >= 0 && TimeParser2.compiledPatterns[index] != null);
                rules++;
            }
        }
        assertTrue(rules > 30);
    }
}
