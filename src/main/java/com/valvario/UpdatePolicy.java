package com.valvario;

/**
 * The check a quick-reply rule runs: whether the rule applies to a message, whether a found reply
 * is kept, how its text is trimmed, and a last touch on the reply. By default everything passes
 * unchanged.
 */
public class UpdatePolicy {

    public boolean isEnabled(String body) {
        return true;
    }

    public boolean isAllowed(String text) {
        return true;
    }

    public String filter(String text) {
        return text;
    }

    public void onPrepare(Reply reply) {
    }
}
