/*
 * Forwards each id of a reported match to its DictionaryMatcher's filterEntry, together with the
 * stored keyword, text and result list.
 */
package com.valvario;

import java.util.List;

class LineCollector implements MatchListener {
    final DictionaryMatcher owner;
    final String key;
    final String text;
    final List results;

    LineCollector(DictionaryMatcher owner, String key, String text, List results) {
        this.owner = owner;
        this.key = key;
        this.text = text;
        this.results = results;
    }

    @Override
    public void onMatch(String word, String ids, int position) {
        for (String id : ids.split(",")) {
            this.owner.filterEntry(id, this.key, this.text, this.results);
        }
    }

    @Override
    public void onComplete() {
    }
}
