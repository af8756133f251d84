package com.valvario;

/**
 * Hotel booking messages (template "hotel"): the rule-driven extraction of TextExtractor.
 */
public class HotelSmsParser extends TextExtractor {
    public HotelSmsParser(String categoryName) {
        super(categoryName);
    }
}
