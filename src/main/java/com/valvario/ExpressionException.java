package com.valvario;

/**
 * An expression that cannot be evaluated: unbalanced parentheses, a missing operand, an unknown
 * function or variable, operands of the wrong type.
 */
public class ExpressionException extends Exception {
    public ExpressionException(String message) {
        super(message);
    }
}
