/*
 * Finds rule ids for a keyword by querying a primary resource index, keeping only ids whose rule,
 * read from a secondary index, accepts the text and keyword. findLineNumbers registers a
 * LineCollector on the primary index, and the collector sends each matched id through filterEntry,
 * which appends accepted ids to a shared list. Those ids are then deduplicated and sorted
 * numerically. Unless both paths are non-empty, the indexes are never built and every search
 * returns an empty list.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictionaryMatcher {
    private ResourceIndex primaryIndex = null;
    private ResourceIndex secondaryIndex = null;
    /**
     * True only when the constructor got two non-empty paths, which is also when both indexes are
     * built.
     */
    private boolean ready = false;

    public DictionaryMatcher(String primaryPath, String secondaryPath) {
        if (primaryPath != null && primaryPath.length() > 0 && secondaryPath != null && secondaryPath.length() > 0) {
            this.initIndexes(primaryPath, secondaryPath);
            this.ready = true;
        }
    }

    private boolean initIndexes(String primaryPath, String secondaryPath) {
        this.primaryIndex = new ResourceIndex(primaryPath);
        this.secondaryIndex = new ResourceIndex(secondaryPath);
        return true;
    }

    private List<String> findLineNumbers(String text, String keyword) {
        List<String> exactLines = new ArrayList<>();
        if (!this.ready) {
            return exactLines;
        } else if (this.primaryIndex == null) {
            return exactLines;
        } else {
            List<String> candidates = new ArrayList<>();
            // The collector appends accepted ids to candidates through filterEntry, and the loop
            // below reads that list right after this call.
            this.primaryIndex.setListener(keyword + "*", new LineCollector(this, keyword, text, candidates));
            ArrayList<Integer> idset = new ArrayList<>();
            Iterator<String> candidateIterator = candidates.iterator();

            while(candidateIterator.hasNext()) {
                String num = candidateIterator.next();
                // Ids must be numeric. Parsing them to Integer makes the sort numeric, so "10"
                // comes after "9".
                Integer idn = Integer.parseInt(num);
                if (!idset.contains(idn)) {
                    idset.add(idn);
                }
            }

            Collections.sort(idset);
            Iterator<Integer> idIterator = idset.iterator();

            while(idIterator.hasNext()) {
                Integer i = idIterator.next();
                String id = i.toString();
                if (id != null && id.length() > 0) {
                    exactLines.add(id);
                }
            }

            return exactLines;
        }
    }

    /**
     * Rule text has three tab-separated fields: a pattern to find in the text, a pattern to find
     * in at least one bracket tag of the keyword, and a pattern to find in the keyword, with "0"
     * meaning that check is skipped. An id with no rule text is accepted, and text with any other
     * field count rejects it. Example: fields 0, n and 0 keep the id only if some tag contains
     * "n".
     */
    final void filterEntry(String id, String kw, String text, List<String> foundLines) {
        if (id != null && id.length() > 0) {
            String allRules = this.secondaryIndex.getText(id);
            if (allRules != null && allRules.length() > 0) {
                String[] rules = allRules.split("\t");
                if (rules.length != 3) {
                    return;
                }

                boolean excluded = false;
                String ruleCategory = rules[0];
                String rulePos = rules[1];
                String ruleWord = rules[2];
                if (!ruleCategory.equals("0")) {
                    Pattern p = Pattern.compile(ruleCategory);
                    Matcher m = p.matcher(text);
                    if (!m.find()) {
                        excluded = true;
                    }
                }

                if (!excluded && !rulePos.equals("0")) {
                    Pattern p = Pattern.compile(rulePos);
                    Set<String> poses = extractBracketTags(kw);
                    boolean notMatch = true;
                    Iterator<String> tagIterator = poses.iterator();

                    while(tagIterator.hasNext()) {
                        String post = tagIterator.next();
                        Matcher m = p.matcher(post);
                        if (m.find()) {
                            notMatch = false;
                            break;
                        }
                    }

                    if (notMatch) {
                        excluded = true;
                    }
                }

                if (!excluded && !ruleWord.equals("0")) {
                    Pattern p = Pattern.compile(ruleWord);
                    Matcher m = p.matcher(kw);
                    if (!m.find()) {
                        excluded = true;
                    }
                }

                if (!excluded) {
                    foundLines.add(id);
                }

            } else {
                foundLines.add(id);
            }
        }
    }

    /**
     * Returns the accepted ids as duplicate-free strings in ascending numeric order.
     */
    public List<String> searchLines(String text, String keyword) {
        return this.findLineNumbers(text, keyword);
    }

    /**
     * Same tag extraction as in LineIndex: the texts between "[" or "【" and the next "]" or "】".
     * When there are none it returns one empty tag, so pos patterns that can match empty text
     * still pass.
     */
    private static Set<String> extractBracketTags(String kw) {
        Set<String> fields = new HashSet<>();
        if (null == kw) {
            return fields;
        } else {
            String[] groups = kw.split("\\[|\u3010");

            for(int i = 1; i < groups.length; ++i) {
                if (groups[i].contains("]") || groups[i].contains("\u3011")) {
                    String[] fieldsGroup = groups[i].split("\\]|\u3011");
                    if (fieldsGroup.length > 0) {
                        fields.add(fieldsGroup[0]);
                    }
                }
            }

            if (fields.isEmpty()) {
                fields.add("");
            }

            return fields;
        }
    }
}
