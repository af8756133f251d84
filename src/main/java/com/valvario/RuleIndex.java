/*
 * Indexes rules by keyword so that a line of text yields only the rules whose keywords occur in
 * it. addRule files each rule under every comma-separated keyword, or in the wildcard list for
 * "^", while tracking the shortest and longest keyword. match then looks up every substring within
 * those lengths and returns the wildcard rules followed by the matched rules, dropping any label
 * already seen.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RuleIndex {
    private Map<String, List<Rule>> keywordIndex;
    private List<Rule> wildcardRules;
    private int maxKeyLength = 0;
    /**
     * Starts above any real length so the first key sets it; until a key is added, min exceeds max
     * and collectMatches scans nothing.
     */
    private int minKeyLength = 9999999;

    public void addRule(String keyword, Rule rule) {
        // Only the exact keyword "^" marks a wildcard rule, which every match call returns.
        if(keyword.equals( "^")) {
            this.wildcardRules.add( rule);
        } else {
            // 实际判定的关键词
            String[] exactKeys = keyword.split( ",");

            for(String key : exactKeys) {
                List rules = null;
                // The length bounds change only for new keys. An empty part, as in "a,,b", is
                // skipped, as it would set minKeyLength to 0 and collectMatches would find nothing.
                if (key.isEmpty()) {
                    continue;
                }
                if (!this.keywordIndex.containsKey( key)) {
                    //记录该长度的最大关键字和最小关键字长度
                    if (key.length() > maxKeyLength) {
                        maxKeyLength = key.length();
                    }
                    if (key.length() < minKeyLength) {
                        minKeyLength = key.length();
                    }

                    rules = new RuleList( this, rule);
                    this.keywordIndex.put( key, (List<Rule>)rules);
                } else {
                    // A rule added twice under one key appears twice in its list; match drops the
                    // repeat by label.
                    rules = (List)this.keywordIndex.get( key);
                    rules.add( rule);
                }
            }
        }
    }

    private void collectMatches(String text, List<String> filtered, List<List<Rule>> matched) {
        List<Rule> filteredRules = new ArrayList<>();

        if(text!=null && text.length()>0){
            //maxSize 和 minSize大于关键词长度，或当前行的长度，则不识别
            if(minKeyLength <= maxKeyLength && maxKeyLength >0
                    && minKeyLength>0 && minKeyLength <= text.length()){
                String keyword;
                int len = text.length();
                List<Rule> rules = null;
                // Candidate lengths run from minKeyLength to maxKeyLength. With lengths 2 and 3 on
                // "abcd", the keys tried are ab, abc, bc, bcd and cd, and start 3 breaks because
                // fewer than two characters remain.
                for(int i=0; i<len; i++){
                    keyword = "";
                    for(int j=i+1; j<=len && (j-i <= maxKeyLength); j++){
                        //从第 i+ minSize 个字符开始
                        if(j - i < minKeyLength && (i + minKeyLength) <= len){
                            j = i + minKeyLength;
                        } else if((i + minKeyLength) > len){
                            break;
                        }
                        keyword = text.substring(i, j);
                        rules = keywordIndex.get(keyword);
                        if(rules !=null && rules.size()>0){
                            matched.add(rules);
                            filtered.add(keyword);
                        }
                    }
                }
            }
        }
    }

    /**
     * 通过文本全文（文本行），获取识别规则
     */
    public List<Rule> match(String str) {
        List<List<Rule>> e = new ArrayList<>();
        List<String> keywords = new ArrayList<>();
        collectMatches(str, keywords, e);

        Set<String> names = new HashSet<>();
        // Wildcard rules are copied in first and their labels are not recorded, so a keyword rule
        // that shares a label with one of them is still added.
        Collection<Rule> matches = new ArrayList<Rule>(this.wildcardRules);

        // 将该行包含的规则提取出来，并且过滤掉重复的规则
        for(List<Rule> rules: e){
            for(Rule r : rules) {
                // Keeps the first rule per label in scan order, which is earliest start and then
                // shortest key; rules with a null label also collapse to one.
                if(!names.contains( r.getLabel())) {
                    matches.add( r);
                    names.add( r.getLabel());
                }
            }
        }

        return (List<Rule>)matches;
    }

    public RuleIndex() {
        keywordIndex = new HashMap<String, List<Rule>>();
        wildcardRules = new ArrayList<Rule>();
    }

}
