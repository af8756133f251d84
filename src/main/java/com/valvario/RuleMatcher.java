/*
 * Applies a set of ParseRule regexes to normalized text and collects Reply candidates. For each
 * match, buildCandidate creates a candidate and hands it to addCandidate, which filters it through
 * the rule's extractor and stores it by the match's start offset, keeping only the
 * highest-priority candidates at each offset. The per-offset lists are then flattened, stamped
 * with their offset as position, deduplicated and sorted with ReplyComparator.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class RuleMatcher {

    private String currentText;

    public RuleMatcher() {
        // Each new RuleMatcher calls ReplyPatternRules.initRules, so that ReplyPatternRules.rules
        // is set up before matchRules(String) reads it.
        ReplyPatternRules.initRules();
    }

    public List<Reply> matchRules(String text) {
        return matchRules(text, ReplyPatternRules.rules);
    }

    /**
     * 使用指定的匹配规则匹配文本
     *
     * @param text  文本
     * @param rules 规则集合
     * @return 匹配结果
     */
    public List<Reply> matchRules(String text, Set<ParseRule> rules) {
        List<Reply> replyList = new LinkedList<Reply>();
        Map<Integer, List<Reply>> sortMap = new HashMap<Integer, List<Reply>>();
        // The raw text is kept in currentText, while matching and every offset below use the
        // normalized text.
        currentText = text;
        text = TextNormalizer.normalize(text);
        // Text that is blank after normalization returns an empty list.
        if (TextHelper.isBlank(text)) {
            return replyList;
        }

        for (ParseRule rule : rules) {
            if (rule.getExtractor() != null) {
                // A rule's extractor can disable the rule for this text before its pattern is run.
                if (!rule.getExtractor().isEnabled(text)) {
                    continue;
                }
            }
            Matcher m = rule.getPattern().matcher(text);
            while (m.find()) {
                // Stop-on-match rules make one candidate per non-empty capture group, skipping
                // group minOffset when strict matching sets it; for example, groups 1 to 3 with
                // minOffset 1 give candidates from groups 2 and 3. Other rules take only group
                // maxOffset.
                if (rule.getStopOnMatch()) {
                    int a = -1;
                    if (rule.getStrictMatch()) {
                        if (rule.getMinOffset().intValue() != -1) {
                            a = rule.getMinOffset().intValue();
                        }
                    }
                    for (int window = 1; window <= m.groupCount(); ++window) {
                        if (window == a) {
                            continue;
                        }
                        String string = m.group(window);
                        if (StringChecks.isEmpty(string)) {
                            continue;
                        }
                        buildCandidate(m, rule, sortMap, string);
                    }
                } else {
                    buildCandidate(m, rule, sortMap, m.group(rule.getMaxOffset().intValue()));
                }
            }
        }

        // HashMap iteration order is unspecified, hence the final sort; the contains check relies
        // on Reply.equals to drop repeats.
        for (Map.Entry<Integer, List<Reply>> entry : sortMap.entrySet()) {
            List<Reply> rs = entry.getValue();
            Integer t = entry.getKey();
            for (Reply r : rs) {
                r.setPosition(t);
                if (!replyList.contains(r)) {
                    replyList.add(r);
                }
            }
        }

        Collections.sort(replyList, new ReplyComparator());


        return replyList;
    }

    /**
     * Candidates whose trimmed content the extractor rejects are dropped. At one offset, a higher
     * priority replaces the whole list, an equal one is appended and a lower one is discarded; for
     * example, priorities 2, then 4, then 4 at offset 10 leave two priority-4 candidates.
     */
    private void addCandidate(ParseRule rule, Map<Integer, List<Reply>> replyMap, Integer index,
                              Reply candidate) {
        if (rule.getExtractor() != null) {
            if (candidate.getContent() != null) {
                String trim = candidate.getContent().trim();
                if (!rule.getExtractor().isAllowed(trim)) {
                    return;
                }
            }
        }

        if (rule.getExtractor() != null)
            rule.getExtractor().onPrepare(candidate);
        if (replyMap.containsKey(index)) {
            if (candidate.getPriority().intValue() > replyMap.get(index).get(0)
                    .getPriority().intValue()) {
                List<Reply> list = replyMap.get(index);
                list.clear();
                list.add(candidate);
                replyMap.put(index, list);
            } else {
                if (candidate.getPriority().intValue() == replyMap.get(index).get(0)
                        .getPriority().intValue()) {
                    replyMap.get(index).add(candidate);
                }
            }
        } else {
            List<Reply> list = new ArrayList<Reply>();
            list.add(candidate);
            replyMap.put(index, list);
        }
    }

    private String trimOrNull(String string) {
        if (string != null) {
            string = string.trim();
        }
        return string;
    }

    private Reply buildCandidate(Matcher matcher, ParseRule rule, Map<Integer, List<Reply>> replyMap, String group) {
        Reply candidate = new Reply();
        // An 11-digit group that has a non-empty carrier name yields no candidate; matchRules does
        // not use the return value.
        if (group.matches("\\d{11}")) {
            if (!"".equals(CarrierLookup.carrierName(group))) {
                return null;
            }
        }

        candidate.setContent(group);
        // The underline is the whole match, run through the extractor's filter and then trimmed.
        candidate.setUnderline(trimOrNull(rule.getExtractor().filter(matcher.group(0))));

        // With skipOnMatch, the description comes from group minOffset; otherwise it is "回复"
        // followed by the content.
        if (rule.getSkipOnMatch()) {
            candidate.setDescription(rule.getExtractor().filter(matcher.group(rule.getMinOffset().intValue())));
        } else {
            candidate.setDescription("回复" + candidate.getContent());
        }

        if (rule.getStrictMatch()) {
            candidate.setPhone(matcher.group(rule.getMinOffset().intValue()));
        }
        candidate.setPriority(rule.getPriority());
        candidate.setEditable(rule.getEnabled().booleanValue());
        // Candidates are keyed by the start of the whole match, so all groups of one match compete
        // at the same offset.
        addCandidate(rule, replyMap, Integer.valueOf(matcher.start()), candidate);
        return candidate;
    }

}
