package com.syteza.notes.share.vcard.exception;

/**
 * Exception thrown when error happened during parsing VCard.
 * Fore more detailed info, refer following subclasses:
 * <ul>
 * <li>{@link VCardInvalidCommentLineException}</li>
 * </ul>
 */
public class VCardInvalidLineException extends VCardException {
    /**
     * Also a VCardException, so catching that type covers every invalid-line case, including
     * comment lines.
     */
    public VCardInvalidLineException() {
        super();
    }

    public VCardInvalidLineException(final String message) {
        super(message);
    }
}
