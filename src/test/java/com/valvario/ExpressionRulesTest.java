/*
 * These tests cover ExpressionEvaluator and ExpChecker. They check operator precedence and the
 * type of each result, and look up variables through an EvalContext whose resolveMissing answers
 * keys that were never put. They also run a custom OperatorHandler and the $ functions of
 * PlatformFunctions. Last, they check which results ExpChecker counts as disabled, and that
 * malformed input throws with the expression named in the message.
 */
package com.valvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calrorix.android.common.update.exp.function.PlatformFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressionRulesTest {

    /**
     * No context is passed, so the cases that call this use only literals, operators and $
     * functions.
     */
    private static Object eval(String expression) {
        return ExpressionEvaluator.evaluate(expression, null);
    }

    @Test
    public void operatorsKeepPrecedenceAndTypes() {
        assertEquals(7, eval("1 + 2 * 3"));
        assertEquals(9, eval("(1 + 2) * 3"));
        // Two integer operands keep integer division, which truncates 3.5 to 3. One double
        // operand, as in the next line, gives 3.5.
        assertEquals(3, eval("7 / 2"));
        assertEquals(3.5, eval("7.0 / 2"));
        // Subtraction groups from the left: (10 - 4) - 5 = 1, not 10 - (4 - 5) = 11.
        assertEquals(1, eval("10 - 4 - 5"));
        // % binds tighter than +, so this is -2 + (5 % 6) = -2 + 5 = 3.
        assertEquals(3, eval("-2 + 5 % 6"));
        assertEquals("a1", eval("'a' + 1"));
        assertEquals(true, eval("!(1 > 2) && 2 >= 2 && 3 != 4"));
        // Equality compares an int and a double by value, so 1 == 1.0 is true.
        assertEquals(true, eval("false || 1 == 1.0"));
        // Single and double quotes both make strings, and < compares them as text, so '09' sorts
        // before '10'.
        assertEquals(true, eval("'09:00:00' < \"10:00:00\""));
    }

    @Test
    public void variablesFunctionsAndHandlers() {
        // resolveMissing is asked only for keys that were never put: fallback gives 5, so level +
        // fallback = 3 + 5 = 8, and any other key gives null.
        EvalContext context = new EvalContext() {
            @Override
            public Object resolveMissing(String key) {
                return key.equals("fallback") ? 5 : null;
            }
        };
        context.put("level", 3);
        assertEquals(6, ExpressionEvaluator.evaluate("level * 2", context));
        assertEquals(8, ExpressionEvaluator.evaluate("level + fallback", context));
        assertEquals(true, ExpressionEvaluator.evaluate("unknown == null", context));
        // The handler claims only * with a string on the left. new char[2] holds two NUL
        // characters, and each becomes "ab", so 'ab' * (3 - 1) gives "abab".
        OperatorHandler<Object> repeat = new OperatorHandler<Object>() {
            public Object evaluate(ExprNode op, Object v1, Object v2) {
                return new String(new char[(Integer) v2]).replace("\0", (String) v1);
            }

            public boolean matches(ExprNode op, Object v1, Object v2) {
                return op.getText().equals("*") && v1 instanceof String;
            }
        };
        assertEquals("abab", ExpressionEvaluator.evaluate("'ab' * (level - 1)", context, repeat));

        // sysContext is static and shared, so it is saved here and put back in finally for the
        // other tests.
        DeviceInfo before = PlatformFunctions.sysContext;
        try {
            PlatformFunctions.init(RuntimeEnvironment.getApplication());
            assertEquals(true, eval("$SDK >= 21 && $OS == 'android' && $PERCENT(100) && !$PERCENT(0)"));
            // $TIMEWIFI: no Wi-Fi, yet true once the same record has waited longer than the period
            UpdateRecord waiting = new UpdateRecord("night.dat", "$TIMEWIFI(3600000)");
            // Moving the start two hours back puts it past the 3600000 ms (one hour) period;
            // setting it to now in the later line makes the same rule false.
            waiting.setTimeWifiIgnoreStart(System.currentTimeMillis() - 2 * 3600000L);
            PlatformFunctions.sysContext.setLastRecord(waiting);
            PlatformFunctions.sysContext.setCurrentRecord(new UpdateRecord("night.dat", waiting.getExp()));
            assertTrue(ExpChecker.isExpEnabled(waiting.getExp()));
            waiting.setTimeWifiIgnoreStart(System.currentTimeMillis());
            assertFalse(ExpChecker.isExpEnabled(waiting.getExp()));
        } finally {
            PlatformFunctions.sysContext = before;
        }
    }

    @Test
    public void onlyFalseZeroOrLessEmptyAndFailingExpressionsDisable() {
        assertTrue(ExpChecker.isExpEnabled(null));
        assertTrue(ExpChecker.isExpEnabled(""));
        assertTrue(ExpChecker.isExpEnabled("3"));
        assertTrue(ExpChecker.isExpEnabled("'x'"));
        assertFalse(ExpChecker.isExpEnabled("1 > 2"));
        assertFalse(ExpChecker.isExpEnabled("2 - 2"));
        assertFalse(ExpChecker.isExpEnabled("null"));
        assertFalse(ExpChecker.isExpEnabled("''"));
        // A parse failure counts as disabled here rather than throwing, unlike eval in the next
        // test.
        assertFalse(ExpChecker.isExpEnabled("1 +"));
    }

    @Test
    public void malformedOrMistypedExpressionsThrow() {
        // Each entry must throw a RuntimeException whose message holds the whole text. 'a' * 2
        // fails because no handler is given, 1 / 0 fails rather than giving infinity, and $NOPE is
        // an unknown function.
        for (String bad : new String[]{"1 +", "(1 + 2", "1 + 2)", "'open", "1 # 2", "'a' * 2", "1 / 0",
                "$NOPE", "$PERIOD('00:00:00')", "1 2", "f(1, 2"}) {
            try {
                eval(bad);
                fail(bad);
            } catch (RuntimeException e) {
                assertTrue(e.getMessage().contains(bad));
            }
        }
        // A null expression yields null instead of an exception.
        assertNull(ExpressionEvaluator.evaluate(null, null));
    }
}
