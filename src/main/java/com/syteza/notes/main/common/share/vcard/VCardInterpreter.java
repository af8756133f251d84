package com.syteza.notes.main.common.share.vcard;

/**
 * Receives what a VCardParser reads: the start and end of the input, of each card, and each
 * property of a card in order.
 */
public interface VCardInterpreter {
    void onVCardStarted();

    void onVCardEnded();

    void onEntryStarted();

    void onEntryEnded();

    void onPropertyCreated(VCardProperty property);
}
