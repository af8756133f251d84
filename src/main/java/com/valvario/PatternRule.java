/*
 * Holds one regex rule for RuleGroup: a name used as the index key, the regex text, optional
 * '#'-separated tags and a priority stored as short. getPattern compiles the text, or fetches it
 * from RuleRegistry's cache, on every call. The pattern is pre-cached at construction when
 * RecognitionRouter.isEnabled() returns true.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class PatternRule {

    private String name;
    private String patternText;
    private ArrayList<String> tags;
    private short priority;

    public PatternRule(String name, String pattern, int priority) {
        this.name = name;
        this.patternText = pattern;
        if (RecognitionRouter.isEnabled()) {
            RuleRegistry.compileCached(pattern);
        }
        // Tags stay null unless the tag constructor runs.
        tags = null;
        this.priority = (short) priority;
    }

    public PatternRule(String name, String pattern, String tagList, int priority) {
        this(name, pattern, priority);
        tags = new ArrayList<>();
        String[] labels = tagList.split("#");
        Collections.addAll(tags, labels);
    }

    public int getPriority() {
        return priority;
    }

    public Pattern getPattern() {
        return RuleRegistry.compile(patternText);
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getTags() {
        return tags;
    }
}
