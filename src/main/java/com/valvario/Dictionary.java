package com.valvario;

import java.util.List;

/**
 * TrieDictionary returns empty lists, not null, for empty input or an unloaded dictionary. Its
 * lookupValue returns null on failure.
 */
public interface Dictionary {

    /**
     * Return all words that appear as a prefix of the input string.
     */
    List<String> prefixMatches(String input);

    /**
     * Return all words that appear as a suffix of the input string.
     */
    List<String> suffixMatches(String input);

    /**
     * Return all words found as substrings anywhere in the input string.
     */
    List<String> allMatches(String input);

    /**
     * Substring scan reporting each match to the listener.
     */
    void scan(String input, MatchListener listener);

    /**
     * Exact key containment check.
     */
    boolean contains(String key);

    /**
     * Exact lookup of a value/definition for the given key.
     */
    String lookupValue(String key);
}
