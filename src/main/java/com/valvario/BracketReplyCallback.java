package com.valvario;

/**
 * A one-digit reply after a bracketed signature; the signature is not part of the underline.
 */
public class BracketReplyCallback extends UpdatePolicy {
    @Override
    public String filter(String text) {
        return text == null ? null : text.replaceAll("^[【\\[][^\\]】]*[\\]】]", "");
    }
}
