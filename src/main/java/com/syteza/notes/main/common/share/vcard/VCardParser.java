package com.syteza.notes.main.common.share.vcard;

import com.syteza.notes.share.vcard.exception.VCardException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads vCard text and reports it to the interpreters added.
 */
public abstract class VCardParser {

    public abstract void addInterpreter(VCardInterpreter interpreter);

    public abstract void parse(InputStream is) throws IOException, VCardException;
}
