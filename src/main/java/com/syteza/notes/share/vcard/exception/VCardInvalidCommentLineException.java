package com.syteza.notes.share.vcard.exception;

/**
 * Exception thrown when error happened during parsing comment line
 * of VCard.
 */
public class VCardInvalidCommentLineException extends VCardInvalidLineException {
    /**
     * Extends VCardInvalidLineException, so handlers for invalid lines also catch comment-line
     * errors.
     */
    public VCardInvalidCommentLineException() {
        super();
    }

    public VCardInvalidCommentLineException(final String message) {
        super(message);
    }
}
