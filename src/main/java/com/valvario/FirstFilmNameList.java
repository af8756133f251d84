/*
 * Builds a string list holding only the first element of a source list, and keeps references to
 * the parser and that source.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.List;

class FirstFilmNameList extends ArrayList<String> {
    final MovieTicketParser owner;
    final List source;

    FirstFilmNameList(MovieTicketParser parser, List source) {
        super();
        owner = parser;
        this.source = source;

        add((String) source.get(0));
    }
}
