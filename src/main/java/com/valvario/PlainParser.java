/*
 * Adds no behaviour; it only builds a TextExtractor from the given text.
 */
package com.valvario;

public class PlainParser extends TextExtractor {

    public PlainParser(String text){
        super(text);
    }
}
