/*
 * Extracts key/value fields from a text message using regex rule groups and five subclass hooks. A
 * parse call runs in a fixed order: denoise cuts out spans matched by the denoise patterns, the
 * preconditions test the input hook, sender block patterns, bracketed signatures and keyword
 * patterns, then normalize and restoreText produce the text to match. Key rules and value rules
 * run over that text separately, each list is sorted and cleared of covered spans, and each
 * unlabelled value is paired with a nearby key whose patterns accept it. The refined map then
 * passes the subclass rule hook and the count, length and punctuation limits; a failure there
 * empties the fields.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the abstract hooks, while limits and pattern lists are set through the setters
 * and add methods; every parse call reads their current values.
 */
public abstract class BaseExtractor {

    /**
     * Characters a key may not contain, unless the key has the form text(annotation) with the
     * character only inside the parentheses, or matches the fixed charge-total phrase tested in
     * checkKeyValues.
     */
    private static final String[] PUNCTUATIONS = {",", "!", "?", ";", "\"", "'", "<", ">", "[", "]", "=", "@", "#", "^", "&", "`", "~", "\\", ":", "？", "，", "：", "“", "”",
            "。", "、", "；", "‘", "！", "—", "《", "》"};

    /**
     * Matches a bracketed title of 2 to 8 characters at the very start or very end of the whole
     * text, with square or lenticular brackets in any mix; group 1 includes the brackets
     * themselves.
     */
    private static final Pattern BRACKET_TITLE_PATTERN = Pattern.compile("(?:(^[\\[【][^\\[\\]【】]{2,8}[\\]】]|[\\[【][^\\[\\]【】]{2,8}[\\]】]$))");
    /**
     * Overwritten at the start of every parse call, so the subclass hooks can read the raw message
     * and sender of the call in progress.
     */
    protected String message;
    protected String sender;
    private int minItemCount = 2;//默认最少2对键值
    private int maxItemCount = 15;//默认最多15对键值
    private int minKeyLength = 2;//默认KEY最小长度
    private int maxKeyLength = 15;//默认KEY最大长度
    private int minValueLength = 2;//默认VALUE最小长度
    private int maxValueLength = 35;//默认VALUE最大长度
    /**
     * All three pattern lists hold regex source strings, which are compiled through
     * RuleRegistry.compile each time a message is parsed.
     */
    private ArrayList<String> denoisePatterns = new ArrayList();//去除噪声类的正则模式
    private ArrayList<String> blockPatterns = new ArrayList();//默认号码限制正则模式
    private ArrayList<String> keywordPatterns = new ArrayList();//默认关键字限制正则模式
    /**
     * Empty means no signature restriction; entries must include the brackets, because the
     * captured title does.
     */
    private HashSet<String> signatures = new HashSet();//签名限制
    /**
     * Null until addMenuNames is first called.
     */
    private HashSet<String> menuNames = null;
    /**
     * Null until addRuleSet is first called; the rules of these groups are appended after those of
     * ruleSet.
     */
    private ArrayList<RuleGroup> extraRuleSets = null;
    /**
     * Main rule group; its label is copied into every result, whatever the outcome.
     */
    protected RuleGroup ruleSet;

    public BaseExtractor(RuleGroup ruleSetInfo) {
        this.ruleSet = ruleSetInfo;
    }

    /**
     * The status comes from two stages: preprocess stores the precondition status, and only when
     * that is zero and the processed text is non-empty does extractFields replace it with the
     * result of the map checks.
     */
    public final ParseResult parse(String sender, String msg) {
        this.message = msg;
        this.sender = sender;
        ParseResult res = new ParseResult();
        String text = preprocess(sender, msg, res);
        res.setText(this.ruleSet.getLabel());
        if (!(text.equals("") || res.getStatus().getErrCode() != 0)) {
            extractFields(sender, text, res);
        }
        return res;
    }

    /**
     * Keys and values are found independently over the same text, so their offsets can be compared
     * when pairing. The map returned by refineMap is what gets stored and checked, and on any
     * nonzero status the stored fields are cleared.
     */
    private boolean extractFields(String sender, String text, ParseResult result) {
        LinkedHashMap<String, String> matchedMap = pairKeysWithValues(findKeys(sender, text), findValues(sender, text), text);
        LinkedHashMap<String, String> refinedMap = refineMap(matchedMap, text);
        result.setFields(refinedMap);
        result.setStatus(checkResultMap(refinedMap, text));
        if (result.getStatus().getErrCode() != 0) {
            result.getFields().clear();
        }
        return true;
    }

    /**
     * The subclass rule check runs first and its error wins; the generic limits run only when it
     * returns zero.
     */
    private ErrorResult checkResultMap(LinkedHashMap<String, String> resultMap, String text) {
        ErrorResult res = checkMapRules(resultMap, text);
        if (res.getErrCode() != 0) {
            return res;
        }
        return checkKeyValues(resultMap, text);
    }

    /**
     * Returns the first failure in this order: too few items, too many items, then for each entry
     * in map order key too short, key too long, value too long, value too short, key punctuation.
     * Example: with minItemCount 2, a one-entry map yields code 5 before any length is examined.
     */
    private ErrorResult checkKeyValues(LinkedHashMap<String, String> resultMap, String text) {
        boolean hasKeyError = resultMap.size() < this.minItemCount;
        if (hasKeyError) {
            return ResultCode.VALUE_COUNT_BELOW_MIN;
        }
        if (resultMap.size() > this.maxItemCount) {
            return ResultCode.VALUE_COUNT_ABOVE_MAX;
        }
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            if (entry.getKey().length() < this.minKeyLength) {
                return ResultCode.KEY_LENGTH_BELOW_MIN;
            }
            if (entry.getKey().length() > this.maxKeyLength) {
                return ResultCode.KEY_LENGTH_ABOVE_MAX;
            }
            // A value over the limit is still accepted if dropping one trailing parenthesised note
            // brings it within: with maxValueLength 35, a 41-character value ending in a
            // 9-character "(...)" is 32 characters after stripping and passes.
            if (entry.getValue().length() > this.maxValueLength && entry.getValue().replaceAll("(.+)\\([^()]+\\)$", "$1").length() > this.maxValueLength) {
                return ResultCode.VALUE_LENGTH_ABOVE_MAX;
            }
            if (entry.getValue().length() < this.minValueLength) {
                return  ResultCode.VALUE_LENGTH_BELOW_MIN;
            }
            for (String pt : PUNCTUATIONS) {
                // The exemption is tested with matches, so it must cover the whole key; the
                // backslash prefix makes characters such as ] and \ literal inside the negated
                // class.
                if (entry.getKey().contains(pt) && !entry.getKey().matches("[^\\" + pt + "]+\\([^()]+\\)$|(?:超出套餐|套餐外)的(?:[\\u4e00-\\u9fa5]{2,4}费,?){1,3}合计")) {
                    return ResultCode.KEY_HAS_PUNCTUATION;
                }
            }
        }
        return ResultCode.NORMAL;
    }

    /**
     * Walks the sorted list keeping hi, the index of the latest entry not discarded, and drops
     * each entry whose span lies inside hi's span; getPosition and getScore are read as span start
     * and end. Each entry is compared only with hi. Example: spans [0,6), [2,4), [5,9) give hi=0,
     * [2,4) is dropped, and [5,9) only overlaps, so it becomes hi and is kept.
     */
    private ArrayList<ParcelEntry> removeOverlaps(ArrayList<ParcelEntry> entries) {
        ArrayList<ParcelEntry> result = new ArrayList();
        // Drops are collected as indices and applied after the walk, so the indices read during it
        // stay valid.
        HashSet<Integer> repetitions = new HashSet();
        int hi = 0;
        int i = 1;
        while (i < entries.size()) {
            int hiOffset = entries.get(hi).getPosition();
            int hiMaxEdge = entries.get(hi).getScore();
            int offset = entries.get(i).getPosition();
            int maxEdge = entries.get(i).getScore();
            if (hiOffset <= offset && hiMaxEdge >= maxEdge) {
                // A span strictly inside hi's span is always dropped; identical spans are resolved
                // below.
                if (hiOffset != offset || hiMaxEdge != maxEdge) {
                    repetitions.add(Integer.valueOf(i));
                } else if (entries.get(i) instanceof RankedEntry) {
                    repetitions.add(Integer.valueOf(i));
                } else if (entries.get(hi).getText().equals(entries.get(i).getText())) {
                    ((KeywordRule) entries.get(hi)).getKeywords().addAll(((KeywordRule) entries.get(i)).getKeywords());
                    repetitions.add(Integer.valueOf(i));
                } else {
                    // Identical spans with different text are both kept, and the later one becomes
                    // hi.
                    hi = i;
                }
                i++;
            } else {
                hi = i;
                i++;
            }
        }
        for (i = 0; i < entries.size(); i++) {
            if (!repetitions.contains(Integer.valueOf(i))) {
                result.add(entries.get(i));
            }
        }
        return result;
    }

    /**
     * Values are visited in sorted order; a value carrying its own label uses it as the key,
     * otherwise the best acceptable key ending just before the value is chosen. A value left
     * without a key is dropped.
     */
    private LinkedHashMap<String, String> pairKeysWithValues(ArrayList<KeywordRule> keyEntries, ArrayList<RankedEntry> valueEntries, String text) {
        ArrayList<Integer> fixes;
        int distance;
        LinkedHashMap<String, String> keyValueMap = new LinkedHashMap();
        // the key cursor is shared by all values: each value resumes where the previous one stopped
        int i = 0;
        int k = 0;
        while (k < valueEntries.size()) {
            RankedEntry pair = valueEntries.get(k);
            String key = pair.getLabel();
            if (key.equals("")) {
                int mark = Integer.MAX_VALUE;
                int valueOffset = pair.getPosition();
                int valueEdge = pair.getScore();
                if (i < 0) {
                    i = 0;
                }
                String bestName = "";
                while (true) {
                    if (i < keyEntries.size()) {
                        KeywordRule keyEntry = keyEntries.get(i);
                        int offset = keyEntry.getPosition();
                        int edge = keyEntry.getScore();
                        // gap between the end of the key and the value, not counting spaces
                        distance = valueOffset - edge;
                        // Only spaces directly in front of the value are discounted, and never
                        // more than the gap. Example: in "Balance:  12", key "Balance" ends at 7
                        // and the value starts at 10, giving 3, minus two spaces, so 1.
                        int h = valueOffset - 1;
                        while (distance > 0 && h >= 0 && text.charAt(h) == ' ') {
                            distance--;
                            h--;
                        }
                        // A key ending after the value starts stops the scan without advancing the
                        // cursor, so the next value checks that key again.
                        if (distance < 0) {
                            break;
                        }
                        // Keys more than two characters away are skipped, and the cursor moves
                        // past them for good.
                        if (distance <= 2) {
                            boolean signs = false;
                            // The key accepts the value only if one of its patterns is found in
                            // the value text; a key with no patterns never qualifies.
                            for (Pattern pp : keyEntry.getPatterns()) {
                                if (pp.matcher(pair.getName()).find()) {
                                    signs = true;
                                    break;
                                }
                            }
                            // Prefer the longer key name; on equal length the smaller distance
                            // wins, and on a full tie the first key seen is kept.
                            if (signs && (bestName.length() < keyEntry.getName().length() || (bestName.length() == keyEntry.getName().length() && mark > distance))) {
                                bestName = keyEntry.getName();
                                // getDisplayName supplies the map key, while getName is what the
                                // length comparison uses.
                                key = keyEntry.getDisplayName();
                                mark = distance;
                            }
                        }
                        i++;
                    } else {
                        break;
                    }
                }
            }
            if (!key.equals("")) {
                // A repeated key gets trailing spaces until it is unique, so a second "Balance" is
                // stored as "Balance "; the space counts toward the key length checks.
                while (keyValueMap.containsKey(key)) {
                    key = key + " ";
                }
                keyValueMap.put(key, pair.getName());
                fixes = new ArrayList();
                fixes.add(Integer.valueOf(pair.getPosition()));
                fixes.add(Integer.valueOf(pair.getScore()));
            }
            k++;
        }
        return keyValueMap;
    }

    /**
     * Positions are offsets into the processed text, not the raw message. Every capture group of every match
     * becomes a candidate; the list is then sorted and overlaps removed.
     */
    private ArrayList<KeywordRule> findKeys(String sender, String text) {
        ArrayList<ParcelEntry> allKeyEntries = new ArrayList();
        String key = "";
        Iterator<KeyRule> ruleIterator = getKeyRules(text).iterator();

        while (true) {
            while (ruleIterator.hasNext()) {
                KeyRule rule = ruleIterator.next();
                Pattern pattern = rule.getPattern();
                ArrayList<String> tags = rule.getTags();
                ArrayList<Pattern> keywords = rule.getKeywordPatterns();
                Matcher matcher = pattern.matcher(text);
                // Verbose mode prints each rule and every candidate to standard output.
                if (SmsParser.verbose) {
                    System.out.print("validKey-----" + rule.getPriority() + "|" + rule.getPattern() + "\n");
                }

                while (matcher.find()) {
                    for (int j = 1; j <= matcher.groupCount(); ++j) {
                        int offset = matcher.start(j);
                        int maxEdge = matcher.end(j);
                        key = matcher.group(j);
                        if (key != null && !key.trim().equals("")) {
                            String keyName;
                            // Group j uses tags[j-1] as its name when present and non-empty,
                            // otherwise the trimmed match.
                            if (tags != null && j - 1 < tags.size() && !tags.get(j - 1).equals("")) {
                                keyName = tags.get(j - 1);
                            } else {
                                keyName = key.trim();
                            }

                            Pattern keywordPattern = null;
                            // A group with no keyword pattern stores a null regex.
                            if (keywords != null && j - 1 < keywords.size()) {
                                keywordPattern = keywords.get(j - 1);
                            }

                            // A match is skipped only when both the text and the name start with
                            // digits followed by '-' or '.', as list numbering like "3-Data" does;
                            // a tag not of that form keeps it.
                            if (!key.trim().matches("^[0-9]+[-.].*") || !keyName.trim().matches("^[0-9]+[-.].*")) {
                                String keywordRegex = null;
                                if (keywordPattern != null) {
                                    keywordRegex = keywordPattern.pattern();
                                }

                                allKeyEntries.add(new KeywordRule(key.trim(), keyName.trim(), offset, maxEdge, keywordRegex, rule.getPriority()));
                            }
                        }
                    }
                }
            }

            // Collections.sort is stable, so candidates that compare equal keep the order in which
            // their rules were returned, main group first.
            Collections.sort(allKeyEntries);
            if (SmsParser.verbose) {
                Iterator entryIterator = allKeyEntries.iterator();

                while (entryIterator.hasNext()) {
                    ParcelEntry entry = (ParcelEntry) entryIterator.next();
                    System.out.print("key-----" + ((KeywordRule) entry).getPatterns() + "|" + entry.getCount() + "|" + ((KeywordRule) entry).getDisplayName() + "|" + entry.getPosition() + "~" + entry.getScore() + "\n");
                }
            }

            ArrayList<ParcelEntry> result = removeOverlaps(allKeyEntries);
            ArrayList<KeywordRule> keyMatches = new ArrayList();
            Iterator resultIterator = result.iterator();

            while (resultIterator.hasNext()) {
                ParcelEntry entry = (ParcelEntry) resultIterator.next();
                keyMatches.add((KeywordRule) entry);
            }

            return keyMatches;
        }
    }

    private ArrayList<RankedEntry> findValues(String sender, String text) {
        ArrayList<ParcelEntry> allValueEntries = new ArrayList();
        String label = "";
        Iterator<PatternRule> ruleIterator = getValueRules(text).iterator();

        while (true) {
            while (ruleIterator.hasNext()) {
                PatternRule rules = ruleIterator.next();
                Pattern pattern = rules.getPattern();
                ArrayList<String> tags = rules.getTags();
                Matcher matcher = pattern.matcher(text);
                if (SmsParser.verbose) {
                    System.out.print("validValue-----" + rules.getPriority() + "|" + rules.getPattern() + "\n");
                }

                while (matcher.find()) {
                    for (int i = 1; i <= matcher.groupCount(); ++i) {
                        int offset = matcher.start(i);
                        int maxEdge = matcher.end(i);
                        String name = matcher.group(i);
                        if (name != null) {
                            label = name.trim();
                            // Blank groups are skipped; the label comes only from a tag, and an
                            // empty label makes pairKeysWithValues look for a key.
                            if (!label.equals("")) {
                                label = "";
                                if (tags != null && i - 1 < tags.size() && !tags.get(i - 1).equals("")) {
                                    label = tags.get(i - 1);
                                }

                                label = label.trim();
                                name = matcher.group(i).trim();
                                allValueEntries.add(new RankedEntry(name, label, offset, maxEdge, rules.getPriority()));
                            }
                        }
                    }
                }
            }

            // Same stable sort and overlap removal as for keys, so of two values with the same
            // span only the first in sorted order survives.
            Collections.sort(allValueEntries);
            if (SmsParser.verbose) {
                Iterator entryIterator = allValueEntries.iterator();

                while (entryIterator.hasNext()) {
                    ParcelEntry entry = (ParcelEntry) entryIterator.next();
                    System.out.print("value-----" + ((RankedEntry) entry).getName() + "|" + entry.getCount() + "|" + ((RankedEntry) entry).getLabel() + "|" + entry.getPosition() + "~" + entry.getScore() + "\n");
                }
            }

            ArrayList<ParcelEntry> result = removeOverlaps(allValueEntries);
            ArrayList<RankedEntry> pairs = new ArrayList();
            Iterator resultIterator = result.iterator();

            while (resultIterator.hasNext()) {
                ParcelEntry entry = (ParcelEntry) resultIterator.next();
                pairs.add((RankedEntry) entry);
            }

            return pairs;
        }
    }

    /**
     * Collects the main group's pattern rules selected for this text, then those of each extra
     * group in the order the groups were added.
     */
    private ArrayList<PatternRule> getValueRules(String text) {
        ArrayList rules = new ArrayList();
        rules.addAll(this.ruleSet.matchPatternRules(text));
        if (this.extraRuleSets != null) {
            Iterator iterator = this.extraRuleSets.iterator();

            while (iterator.hasNext()) {
                RuleGroup ruleSets = (RuleGroup) iterator.next();
                rules.addAll(ruleSets.matchPatternRules(text));
            }
        }

        return rules;
    }

    /**
     * Same collection order as getValueRules, but for key rules.
     */
    private ArrayList<KeyRule> getKeyRules(String text) {
        ArrayList rules = new ArrayList();
        rules.addAll(this.ruleSet.matchKeywordRules(text));
        if (this.extraRuleSets != null) {
            Iterator iterator = this.extraRuleSets.iterator();

            while (iterator.hasNext()) {
                RuleGroup ruleSets = (RuleGroup) iterator.next();
                rules.addAll(ruleSets.matchKeywordRules(text));
            }
        }

        return rules;
    }

    /**
     * Preconditions run on the denoised text, not the raw message; on failure "" is returned,
     * which together with the nonzero status makes parse skip extraction.
     */
    private String preprocess(String sender, String msg, ParseResult result) {
        String text = denoise(sender, msg);
        result.setStatus(checkPreconditions(sender, text));
        return result.getStatus().getErrCode() != 0 ? "" : postProcess(sender, text);
    }

    /**
     * Order decides the reported code: subclass input check first, then block patterns on the
     * sender, then signatures and keyword patterns on the denoised text. The last three all
     * report -1.
     */
    private ErrorResult checkPreconditions(String sender, String text) {
        ErrorResult result = checkInput(sender, text);
        if (result.getErrCode() != 0) {
            return result;
        } else {
            return !passesBlockList(sender) ? ResultCode.NUMBER_LIMIT_FAILED : (!hasAllowedSignature(text) ? ResultCode.SIGNATURE_LIMIT_FAILED : (!passesKeywordFilter(text) ? ResultCode.KEYWORD_LIMIT_FAILED : ResultCode.NORMAL));
        }
    }

    /**
     * Fails as soon as any block pattern is found in the sender; no patterns means pass.
     */
    private boolean passesBlockList(String sender) {
        Iterator iterator = this.blockPatterns.iterator();

        Pattern pattern;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            String blockPattern = (String) iterator.next();
            pattern = RuleRegistry.compile(blockPattern);
        } while (!pattern.matcher(sender).find());

        return false;
    }

    /**
     * With signatures configured, every bracketed title found at the start or end must be in the
     * set, and at least one must exist. Example: with {"[Bank]"}, "[Bank] paid" passes, "paid"
     * fails for lack of a title, and "[Shop] paid [Bank]" fails on the first title.
     */
    private boolean hasAllowedSignature(String text) {
        if (this.signatures.size() == 0) {
            return true;
        } else {
            Matcher matcher = BRACKET_TITLE_PATTERN.matcher(text);
            boolean hasSignatureMatch = false;

            while (matcher.find()) {
                for (int j = 1; j <= matcher.groupCount(); ++j) {
                    if (!this.signatures.contains(matcher.group(j))) {
                        return false;
                    }
                }
                hasSignatureMatch = true;
            }

            return hasSignatureMatch;
        }
    }

    /**
     * Keyword patterns act as exclusions: the first one found anywhere in the text fails the
     * check, and in verbose mode its source is printed next to the group label.
     */
    private boolean passesKeywordFilter(String text) {
        Iterator iterator = this.keywordPatterns.iterator();

        Pattern pattern;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            String keywordPattern = (String) iterator.next();
            pattern = RuleRegistry.compile(keywordPattern);
        } while (!pattern.matcher(text).find());

        if (SmsParser.verbose) {
            System.out.println(this.ruleSet.getLabel() + "\t" + pattern.pattern());
        }

        return false;
    }

    /**
     * normalize runs before restoreText and each receives the previous output; an empty denoised
     * text skips both hooks.
     */
    private String postProcess(String sender, String text) {
        if (text.equals("")) {
            return text;
        } else {
            String normalized = normalize(sender, text);
            return restoreText(sender, normalized);
        }
    }

    /**
     * Cuts every span matched by any denoise pattern out of the raw message and joins the
     * remaining pieces; with no patterns the message comes back unchanged. Spans are sorted by
     * OffsetComparator and merged through end, the furthest cut reached so far. Example: for
     * length 20 with spans [2,5), [4,8), [12,14), the pieces [0,2), [8,12) and [14,20) are kept.
     */
    private String denoise(String sender, String msg) {
        ArrayList<ArrayList<Integer>> cutspans = new ArrayList();
        Iterator iterator = this.denoisePatterns.iterator();

        while (true) {
            while (iterator.hasNext()) {
                String cutpoint = (String) iterator.next();
                Pattern pattern = RuleRegistry.compile(cutpoint);
                Matcher matcher = pattern.matcher(msg);

                while (matcher.find()) {
                    ArrayList<Integer> span = new ArrayList();
                    span.add(matcher.start());
                    span.add(matcher.end());
                    cutspans.add(span);
                    if (SmsParser.verbose) {
                        System.out.println(pattern.pattern() + "---" + matcher.group());
                    }
                }
            }

            Collections.sort(cutspans, new OffsetComparator(this));
            String denoisedSms = "";
            int end = 0;

            int i;
            int h;
            for (i = 0; i < cutspans.size(); ++i) {
                // The gap before a span is copied only if it starts past everything already cut,
                // so overlapping spans add nothing.
                if (end < cutspans.get(i).get(0)) {
                    h = cutspans.get(i).get(0);
                    denoisedSms = denoisedSms + msg.substring(end, h);
                }

                // end only grows, so a span inside an earlier one leaves it unchanged.
                if (end < cutspans.get(i).get(1)) {
                    end = cutspans.get(i).get(1);
                }
            }

            i = end >= msg.length() ? msg.length() : end;
            h = msg.length();
            // Append the tail after the last cut.
            denoisedSms = denoisedSms + msg.substring(i, h);
            if (SmsParser.verbose) {
                System.out.println("denoisedSms---" + denoisedSms);
            }

            return denoisedSms;
        }
    }

    /**
     * Compared against the value after a trailing parenthesised note may have been stripped; see
     * checkKeyValues.
     */
    public void setMaxValueLength(int maxValueLength) {
        this.maxValueLength = maxValueLength;
    }

    public void setMinValueLength(int minValueLength) {
        this.minValueLength = minValueLength;
    }

    /**
     * Key lengths are measured on the refined map's keys, including any trailing spaces added to
     * keep duplicate keys apart.
     */
    public void setMaxKeyLength(int maxKeyLength) {
        this.maxKeyLength = maxKeyLength;
    }

    public void setMinKeyLength(int minKeyLength) {
        this.minKeyLength = minKeyLength;
    }

    /**
     * Counts the entries of the map returned by refineMap, not the raw pairs.
     */
    public void setMinItemCount(int minItemCount) {
        this.minItemCount = minItemCount;
    }

    public void setMaxItemCount(int maxItemCount) {
        this.maxItemCount = maxItemCount;
    }

    /**
     * Writes the same field as setMinItemCount.
     */
    public void setMinItemCount2(int minItemCount) {
        this.minItemCount = minItemCount;
    }

    /**
     * Patterns accumulate across calls and duplicates are kept; their order does not affect
     * denoising, because all spans are sorted before cutting.
     */
    public void addDenoisePatterns(String[] patterns) {
        int count = patterns.length;

        for (int index = 0; index < count; ++index) {
            String pattern = patterns[index];
            this.denoisePatterns.add(pattern);
            if (RecognitionRouter.isEnabled()) {
                RuleRegistry.compileCached(pattern);
            }
        }

    }

    /**
     * Order only decides which pattern is tested first; any hit rejects the sender.
     */
    public void addBlockPatterns(String[] patterns) {
        int count = patterns.length;

        for (int index = 0; index < count; ++index) {
            String pattern = patterns[index];
            this.blockPatterns.add(pattern);
            if (RecognitionRouter.isEnabled()) {
                RuleRegistry.compileCached(pattern);
            }
        }

    }

    /**
     * Order only affects which pattern is reported in verbose output.
     */
    public void addKeywordPatterns(String[] patterns) {
        int count = patterns.length;

        for (int index = 0; index < count; ++index) {
            String pattern = patterns[index];
            this.keywordPatterns.add(pattern);
            if (RecognitionRouter.isEnabled()) {
                RuleRegistry.compileCached(pattern);
            }
        }

    }

    /**
     * Creates the set on first use; duplicate names collapse.
     */
    public void addMenuNames(String[] names) {
        if (this.menuNames == null) {
            this.menuNames = new HashSet();
        }

        int count = names.length;

        for (int index = 0; index < count; ++index) {
            String name = names[index];
            this.menuNames.add(name);
        }

    }

    /**
     * Returns the field itself, so the caller sees later additions and its changes affect this
     * extractor; null if no names were ever added.
     */
    public HashSet<String> getMenuNames() {
        return this.menuNames;
    }

    /**
     * Groups added here contribute rules after the main group on every parse; the return value is
     * always true.
     */
    public boolean addRuleSet(RuleGroup set) {
        if (this.extraRuleSets == null) {
            this.extraRuleSets = new ArrayList();
        }

        this.extraRuleSets.add(set);
        return true;
    }

    /**
     * First precondition, given the denoised text; a nonzero code ends parsing with that status.
     */
    public abstract ErrorResult checkInput(String sender, String text);

    /**
     * Receives the paired map in value order; the returned map is stored as the fields and is what
     * the checks examine.
     */
    public abstract LinkedHashMap<String, String> refineMap(LinkedHashMap<String, String> map, String text);

    /**
     * Runs before the generic limits; a nonzero code is reported as is and empties the fields.
     */
    public abstract ErrorResult checkMapRules(LinkedHashMap<String, String> map, String text);

    /**
     * Runs only after the preconditions pass; its output is the input of restoreText.
     */
    public abstract String normalize(String sender, String text);

    /**
     * Its output is the text that keys and values are matched against, so all pairing offsets
     * refer to it; returning "" skips extraction.
     */
    public abstract String restoreText(String sender, String text);
}
