/*
 * Declares a checked exception for nested vCard content, a subtype of VCardNotSupportedException.
 */
package com.syteza.notes.share.vcard.exception;

public class VCardNestedException extends VCardNotSupportedException {
    public VCardNestedException() {
        super();
    }

    public VCardNestedException(final String message) {
        super(message);
    }
}
