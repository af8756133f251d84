package com.valvario;

/**
 * A named value of an expression: a variable of the EvalContext, or the result of a calculation.
 */
public class Variable {
    private final String key;
    private final Object value;

    private Variable(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public static Variable create(String key, Object value) {
        return new Variable(key, value);
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
