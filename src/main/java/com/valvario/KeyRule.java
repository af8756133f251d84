/*
 * Holds one keyword rule: a name used as the lookup key in RuleGroup's index, a regex text, a
 * '#'-separated list of keyword regexes, and a priority narrowed to short. Regex texts are kept as
 * strings and are turned into Patterns on each getter call through RuleRegistry.compile, which
 * reuses the shared pattern cache when one exists. When RecognitionRouter.isEnabled() is true, the
 * constructor warms that cache ahead of time.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * 关键词规则项：名称、正则、关键词正则列表、优先级及可选标签
 */

public class KeyRule {

    private String name;
    private String patternText;
    private ArrayList<String> keywords;
    private short priority;
    private ArrayList<String> tags;

    public KeyRule(String name, String pattern, String keywordList,
            int priority) {
        this.name = name;
        this.patternText = pattern;
        if (RecognitionRouter.isEnabled()) {
            RuleRegistry.compileCached(pattern);
        }

        this.keywords = new ArrayList<>();

        // String.split drops trailing empty pieces, so "a#b#" gives two keywords, while "a##b"
        // keeps an empty keyword between them.
        String[] kws = keywordList.split("#");
        for (int i = 0; i < kws.length; i++) {
            keywords.add(kws[i]);
            if (RecognitionRouter.isEnabled()) {
                RuleRegistry.compileCached(kws[i]);
            }
        }

        // Values outside the short range wrap; for example, 40000 is stored as -25536.
        this.priority = (short) priority;
    }

    public KeyRule(String name, String pattern, String keywordList,
            String tagList, int priority) {
        this(name, pattern, keywordList, priority);
        tags = new ArrayList<>();
        String[] labels = tagList.split("#");
        Collections.addAll(tags, labels);
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public Pattern getPattern() {
        return RuleRegistry.compile(patternText);
    }

    /**
     * This is null for rules built with the four-argument constructor, because only the tag
     * constructor creates the list.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public ArrayList<Pattern> getKeywordPatterns() {
        ArrayList<Pattern> patterns = new ArrayList<>();
        for (String keyword : keywords) {
            Pattern P = RuleRegistry.compile(keyword);
            patterns.add(P);
        }
        return patterns;

    }
}
