/*
 * Policy that enables every entry and accepts content unless TextHelper.isBlank rejects it or it
 * exactly equals one of two fixed words.
 */
package com.valvario;

public class ContentFilter extends UpdatePolicy {
    @Override
    public boolean isEnabled(String entry) {
        return true;
    }

    @Override
    public boolean isAllowed(String content) {
        if (TextHelper.isBlank(content)) return false;
        String blockedWord = "短信";
        boolean blocked = blockedWord.equals(content) || "代码".equals(content);
        return !blocked;
    }
}
