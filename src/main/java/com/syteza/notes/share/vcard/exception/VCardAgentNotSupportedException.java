/*
 * Declares a checked vCard exception for unsupported agent content, which callers can catch as
 * VCardNotSupportedException or VCardException.
 */
package com.syteza.notes.share.vcard.exception;

public class VCardAgentNotSupportedException extends VCardNotSupportedException {
    public VCardAgentNotSupportedException() {
        super();
    }

    public VCardAgentNotSupportedException(final String message) {
        super(message);
    }
}
