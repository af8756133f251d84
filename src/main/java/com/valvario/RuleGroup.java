/*
 * Groups keyword rules and regex rules under one name and selects the ones worth trying for a
 * given text. The add methods split out the always-returned '^' rules and track the shortest and
 * longest rule name, and buildIndex then maps each name to rule positions. Both match methods scan
 * every substring whose length lies between those bounds, look it up in the index, and return the
 * '^' rules followed by the rules that were hit. All adding must finish before buildIndex, because
 * pattern positions are offset by the keyword count at indexing time.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RuleGroup {

    private String name;
    private String patternText;
    private String label;
    private String remark;//备注
    private boolean enabled = false;

    private ArrayList<KeyRule> keywordRules = new ArrayList<>();
    private ArrayList<KeyRule> exceptKeywordRules = new ArrayList<>();//名称为^的规则项，总是返回

    private ArrayList<PatternRule> patternRules = new ArrayList<>();
    private ArrayList<PatternRule> exceptPatternRules = new ArrayList<>();//名称为^的规则项，总是返回

    /**
     * Maps a rule name to positions: keyword rules use 0..n-1 and pattern rules use n+k, where n
     * is keywordRules.size(); one name may map to several rules.
     */
    private Map<String, ArrayList<Integer>> index = new HashMap<>();
    private int maxKeyLength = 0;
    /**
     * Both bounds start inverted (min above max) so collectHits finds nothing until a rule is
     * added. '^' names also count, so the minimum becomes 1 once such a rule exists.
     */
    private int minKeyLength = 9999999;

    /**
     * Each call appends, so a second call duplicates positions; the match methods remove
     * duplicates with a HashSet.
     */
    public boolean buildIndex() {
        for (int i = 0; i < keywordRules.size(); i++) {
            KeyRule rule = keywordRules.get(i);
            if (!index.containsKey(rule.getName())) {
                index.put(rule.getName(), new ArrayList<Integer>());
            }

            ArrayList<Integer> selected = index.get(rule.getName());
            selected.add(i);
        }
        for (int k = 0; k < patternRules.size(); k++) {
            PatternRule rule = patternRules.get(k);
            if (!index.containsKey(rule.getName())) {
                index.put(rule.getName(), new ArrayList<Integer>());
            }

            ArrayList<Integer> selected = index.get(rule.getName());
            // For example, with 3 keyword rules, pattern rule 0 is stored as 3, and
            // matchPatternRules subtracts 3 again.
            selected.add(keywordRules.size() + k);
        }
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPatternText(String pattern) {
        this.patternText = pattern;
        if (RecognitionRouter.isEnabled()) {
            RuleRegistry.compileCached(pattern);
        }
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean ov) {
        this.enabled = ov;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 该组中的关键词规则项
     */
    public void addKeywordRules(ArrayList<KeyRule> kwRules) {
        for (KeyRule rule : kwRules) {
            String kw = rule.getName();
            if (kw.length() > maxKeyLength) {
                maxKeyLength = kw.length();
            }
            if (kw.length() < minKeyLength) {
                minKeyLength = kw.length();
            }

            // '^' rules are left out of the index and returned for every text, but they still
            // widen the length bounds.
            if (kw.equals("^")) {
                exceptKeywordRules.add(rule);
                continue;
            }
            keywordRules.add(rule);
        }
    }

    /**
     * 该组中的正则表达式规则项
     */
    public void addPatternRules(ArrayList<PatternRule> phRules) {
        for (PatternRule rule : phRules) {
            String ph = rule.getName();
            if (ph.length() > maxKeyLength) {
                maxKeyLength = ph.length();
            }
            if (ph.length() < minKeyLength) {
                minKeyLength = ph.length();
            }

            if (ph.equals("^")) {
                exceptPatternRules.add(rule);
                continue;
            }
            patternRules.add(rule);
        }
    }

    /**
     * Findings come back through the caller's lists: keys gets each matched substring and hits
     * gets its position list, appended in scan order, once per occurrence.
     */
    public ArrayList<KeyRule> collectHits(String line, List<String> keys,
            List<ArrayList<Integer>> hits) {
        ArrayList<KeyRule> result = new ArrayList<>();
        if (line == null || line.length() <= 0) {
            return result;
        }

        // These guards cover a group with no rules (min still 9999999), an empty rule name, and
        // text shorter than every name.
        if (minKeyLength > maxKeyLength) {
            return result;
        }
        if (maxKeyLength <= 0) {
            return result;
        }
        if (minKeyLength <= 0) {
            return result;
        }
        if (minKeyLength > line.length()) {
            return result;
        }

        // For example, with min 2 and max 4 on "abcde", begin 0 jumps end to 2 and tests "ab",
        // "abc" and "abcd", then stops at length 5; begin 4 would need end 6, which is past the
        // text, so it stops.
        for (int begin = 0; begin < line.length(); begin++) {
            int end = begin + 1;

            for (; end <= line.length(); end++) {
                if (end - begin > maxKeyLength) {
                    break;
                }
                // Jumps straight to the shortest useful length instead of testing shorter
                // substrings.
                if (end - begin < minKeyLength) {
                    end = begin + minKeyLength;
                    if (end > line.length()) {
                        break;
                    }
                }

                String substr = line.substring(begin, end);
                ArrayList<Integer> hitresult = index.get(substr);
                if (hitresult != null && hitresult.size() > 0) {
                    hits.add(hitresult);
                    keys.add(substr);
                }
            }
        }
        return result;
    }

    /*
     * 返回排除项以及按索引命中的关键词规则
     */
    public ArrayList<KeyRule> matchKeywordRules(String paper) {
        ArrayList<KeyRule> rules = new ArrayList<>();

        for (KeyRule rule : exceptKeywordRules) {//排除项总是返回
            rules.add(rule);
        }

        List<String> keys = new LinkedList<>();
        List<ArrayList<Integer>> hits = new LinkedList<>();

        this.collectHits(paper, keys, hits);//先根据索引定位规则

        // Duplicates are removed by position, so a rule reached through several substrings or
        // occurrences appears once, ordered by its first hit.
        HashSet<Integer> hitCollection = new HashSet<>();
        for (ArrayList<Integer> orders : hits) {
            for (Integer hit : orders) {
                // Positions at or above keywordRules.size() belong to pattern rules and are
                // skipped here.
                if (hit < keywordRules.size()) {
                    if (hitCollection.contains(hit)) {
                        continue;
                    }

                    hitCollection.add(hit);
                    rules.add(keywordRules.get(hit));
                }
            }
        }

        return rules;
    }

    public Pattern getPattern() {
        return RuleRegistry.compile(patternText);
    }

    public ArrayList<PatternRule> matchPatternRules(String paper) {
        ArrayList<PatternRule> rules = new ArrayList<>();

        for (PatternRule rule : exceptPatternRules) {//总是返回
            rules.add(rule);
        }

        List<String> keys = new LinkedList<>();
        List<ArrayList<Integer>> hits = new LinkedList<>();

        this.collectHits(paper, keys, hits);

        HashSet<Integer> hitCollection = new HashSet<>();
        for (ArrayList<Integer> orders : hits) {
            for (Integer hit : orders) {
                // Only pattern positions are taken; keyword positions below the offset are
                // skipped.
                if (hit >= keywordRules.size()) {
                    if (hitCollection.contains(hit)) {
                        continue;
                    }

                    hitCollection.add(hit);
                    rules.add(patternRules.get(hit - keywordRules.size()));
                }
            }
        }

        return rules; //排除项在前，命中项在后
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
