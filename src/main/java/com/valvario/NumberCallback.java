package com.valvario;

/**
 * A numbered menu item (1: ...): the reply is the number, at most four digits.
 */
public class NumberCallback extends UpdatePolicy {
    @Override
    public boolean isAllowed(String text) {
        return text != null && text.matches("\\d{1,4}");
    }
}
