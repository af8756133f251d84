/*
 * Scan callback: onMatch for each hit with its value and start, then onComplete.
 */
package com.valvario;

public interface MatchListener {
    public void onMatch(String word, String value, int startIndex);

    public void onComplete();
}
