/*
 * Declares one shared error result with code 102401.
 */
package com.valvario;

class IncompleteValueError extends ResultCode {
    public static final ErrorResult INCOMPLETE_VALUE = new ErrorResult(102401, "提值不全");
}
