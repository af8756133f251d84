/*
 * Throws AssertionError with the given message whenever the condition is false.
 */
package com.valvario;

/**
 * 断言工具：条件不成立时抛出AssertionError
 */
class AssertionChecks {

    public static void require(boolean cond, String msg) {
        if (!cond) {
            throw new AssertionError(msg);
        }
    }
}
