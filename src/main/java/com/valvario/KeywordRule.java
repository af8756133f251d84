/*
 * Holds one matching rule: a label, display text, a position, a score, a count and keyword strings
 * that getPatterns compiles through RuleRegistry.compile. compareTo sorts rules by lower position
 * first, then higher score, then longer display text.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.regex.Pattern;

class KeywordRule extends ParcelEntry {

    private ArrayList<String> keywords = new ArrayList<>();

    public KeywordRule(String label, int position, int score, String keyword, int count) {
        super();
        this.position = position;
        this.score = score;
        this.label = label;
        this.text = label;
        // A null keyword leaves the list empty, so getPatterns then returns an empty list.
        if (keyword != null)
            keywords.add(keyword);
        this.count = count;
    }

    public KeywordRule(String label, String text, int position, int score, String keyword, int count) {
        this(label, position, score, keyword, count);
        this.text = text;
    }

    public String getName() {
        return label;
    }

    public String getDisplayName() {
        return text;
    }

    public ArrayList<Pattern> getPatterns() {
        ArrayList<Pattern> result = new ArrayList<>();
        for (String keyword : keywords) {
            result.add(RuleRegistry.compile(keyword));
        }
        return result;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    @Override
    public int compareTo(Object another) {
        KeywordRule anotherKeywordRule = (KeywordRule) another;
        int result;
        if (this.position == anotherKeywordRule.position) {
            if (anotherKeywordRule.score == this.score) {
                // Ties on position and score put the longer text first: with this text length 4
                // and the other 6, the result is 6 - 4 = 2, so this rule sorts after.
                result = anotherKeywordRule.getText().length() - this.text.length();
            } else {
                result = anotherKeywordRule.score - this.score;
            }
        } else {
            result = this.position - anotherKeywordRule.position;
        }
        return result;
    }
}
