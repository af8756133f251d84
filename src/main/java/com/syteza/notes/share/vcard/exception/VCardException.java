package com.syteza.notes.share.vcard.exception;

/**
 * Exception thrown when vCard handling caused some problems.
 */
public class VCardException extends Exception {
    /**
     * Checked exception, so this class and every subclass here must be caught or declared by
     * callers.
     */
    public VCardException() {
        super();
    }

    public VCardException(String message) {
        super(message);
    }
}
