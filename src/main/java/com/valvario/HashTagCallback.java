package com.valvario;

/**
 * A reply command with # or + separators: full-width separators become half width.
 */
public class HashTagCallback extends UpdatePolicy {
    @Override
    public String filter(String text) {
        return text == null ? null : text.replace('＃', '#').replace('＋', '+');
    }
}
