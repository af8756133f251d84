/*
 * Turns scan callbacks into a list: each non-empty matched word is appended to the caller's list,
 * while values, start indexes and completion are ignored.
 */
package com.valvario;

import java.util.List;

class ListCollector implements MatchListener {
    final TrieDictionary owner;
    final List results;

    ListCollector(TrieDictionary dictionary, List matches) {
        this.owner = dictionary;
        this.results = matches;
    }

    @Override
    public void onMatch(String word, String value, int startIndex) {
        if (word == null || word.length() <= 0)
            return;
        if (results != null)
            results.add(word);
    }

    @Override
    public void onComplete() {

    }
}
