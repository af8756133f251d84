package com.valvario;

/**
 * A quoted reply code: kept when it is one to ten characters with no blank inside.
 */
public class CodeFilter extends UpdatePolicy {
    @Override
    public boolean isAllowed(String text) {
        return text != null && text.matches("\\S{1,10}");
    }
}
