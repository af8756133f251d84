package com.valvario;

/**
 * A menu item starting a line (\n2. ...): the reply is the number, at most four digits.
 */
public class ReplyNumberRule extends UpdatePolicy {
    @Override
    public boolean isAllowed(String text) {
        return text != null && text.matches("\\d{1,4}");
    }
}
