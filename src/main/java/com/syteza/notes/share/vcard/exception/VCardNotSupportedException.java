/*
 * Declares the checked VCardException subtype that the agent and nested vCard exceptions here
 * extend.
 */
package com.syteza.notes.share.vcard.exception;

public class VCardNotSupportedException extends VCardException {
    public VCardNotSupportedException() {
        super();
    }

    public VCardNotSupportedException(final String message) {
        super(message);
    }
}
