/*
 * Checks the date rules at two levels. Every rule of types 1 to 4 must have a compiled pattern.
 * TriTagMatcher must turn two English messages that name August into reminder bubbles with the
 * expected start times.
 */
package com.valvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class DateTimeRulesTest {

    /** Every date rule compiles, and the recognisers find each rule in the compiled list. */
    @Test
    public void everyDateRuleIsCompiled() {
        int rules = 0;
        for (int type = 1; type <= 4; type++) {
            String pattern;
            // Ids run from 1 until getPattern returns null. Each pattern is looked up in
            // patternStrings and must have a compiled entry at the same index.
            for (int id = 1; (pattern = DateTimeRules.getPattern(id, type)) != null; id++) {
                int index = DateTimeRules.patternStrings.indexOf(pattern);
                assertTrue(type + "/" + id, index >= 0 && DateTimeRules.compiledPatterns[index] != null);
                rules++;
            }
        }
        assertTrue(rules > 30);
    }

    /** The full month name August is read by the English date rules. */
    @Test
    public void fullMonthNameAugustIsRead() throws Exception {
        // A fixed reference time. Parsing and formatting both use the default time zone, so the
        // expected strings do not depend on which zone that is.
        long now = new SimpleDateFormat("yyyy-MM-dd").parse("2024-07-01").getTime();
        StringBuilder found = new StringBuilder();
        for (String sms : new String[]{"Meeting on August 5, 2024 at 10:30 am", "Flight Mon, 5 August 1430 gate 3"}) {
            for (BubbleEntity bubble : new TriTagMatcher().parse(sms, now)) {
                found.append(new SimpleDateFormat("yyyy-MM-dd HH:mm;")
                        .format(((DateReminderAction) bubble.getActions().get(0)).startTime));
            }
        }
        assertEquals("2024-08-05 10:30;2024-08-05 14:30;", found.toString());
    }
}
