package com.valvario;

/**
 * A reply named after a day (初一: A): the code is letters or digits.
 */
public class NameCallback extends UpdatePolicy {
    @Override
    public boolean isAllowed(String text) {
        return text != null && text.matches("[a-zA-Z0-9]+");
    }
}
