package com.valvario;

/**
 * A rating reply (回复1为满意): the number is the reply, one or two digits.
 */
public class ExpressCallback extends UpdatePolicy {
    @Override
    public boolean isAllowed(String text) {
        return text != null && text.matches("\\d{1,2}");
    }
}
