package com.syteza.notes.share.vcard.exception;

/**
 * Exception thrown when vCard handling caused some problems.
 */
public class VCardVersionException extends VCardException {
    /**
     * Sibling of the invalid-line and not-supported branches, so handlers for those branches do
     * not catch it.
     */
    public VCardVersionException() {
        super();
    }

    public VCardVersionException(String message) {
        super(message);
    }
}
