/*
 * Turns a text message into a Recognition using rule-driven extractors. The first accepted message
 * triggers one-time setup in parse. That setup loads RuleGroup definitions, either from
 * RuleRegistry for the category or parsed from tab-separated rule lines. It builds one extractor
 * per rule through createParser and links extractors to the rule groups named in their menus.
 * Every message then goes through applyParsers, which tries extractors in rule order, copies the
 * chosen one's fields into the result with fillResult and picks a subtitle field in matchFields.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BillParser extends TextExtractor {

    private static Pattern placeholderPattern = Pattern.compile("@(.+?)@");
    private String typeName = "";
    private String typeTitle = "";
    /**
     * Null until the first accepted message, and that null is what triggers the one-time setup in
     * parse.
     */
    private ArrayList<RuleGroup> rules = null;
    /**
     * Used only when the registry has no rules for this category, and only if set before the first
     * accepted message.
     */
    private ArrayList<String> ruleLines = new ArrayList<String>();
    /**
     * Follows the order of rules, so extractors are tried in the order their rules were defined.
     */
    private Map<RuleGroup, BaseExtractor> parsers = null;

    @Override
    public final Recognition parse(String phoneno, String message) {
        Recognition result = new Recognition();
        // Messages rejected by accept get an empty Recognition with no category.
        if (this.accept(phoneno, message)) {
            result.setCategory(categoryName);
        } else {
            return result;
        }

        // Runs once, on the first accepted message. parseRules always returns a list, so rules is
        // non-null afterwards even when empty. Config2 rules for this category take precedence
        // over setRuleLines lines. shareMenuRuleSets needs the parsers, so it comes last.
        if (this.rules == null) {
            this.rules = RuleRegistry.rulesByType.get(this.categoryName);
            if ((this.rules == null) || ((this.rules != null) && (this.rules.size() == 0))) {
                this.rules = parseRules(this.ruleLines);
            }
            this.parsers = createParsers();
            shareMenuRuleSets();
        }

        applyParsers(phoneno, message, result);
        return result;
    }

    /**
     * Tries each extractor whose rule's class pattern occurs anywhere in the message. Error code
     * -1 is ignored. Code 0 fills the result and stops. Any other code fills the result only if no
     * earlier rule has set a code. So rule A returning 3 and then B returning 0 leaves B's fields,
     * while A returning 3 and then B returning 5 keeps A's.
     */
    private boolean applyParsers(String phoneno, String message, Recognition result) {
        for (Map.Entry<RuleGroup, BaseExtractor> parser : this.parsers.entrySet()) {
            Matcher matcher = parser.getKey().getPattern().matcher(message);
            if (matcher.find()) {
                ParseResult parseResult = null;
                if (DebugConfig.verbose)
                    System.out.println(parser.getKey().getLabel() + "----parse start");
                parseResult = parser.getValue().parse(phoneno, message);
                if (DebugConfig.verbose) {
                    System.out.println(parser.getKey().getLabel() + "----parse end");
                    System.out.println(parser.getKey().getLabel() + "\t" + parseResult.getStatus().getErrMsg());
                }
                if ((parseResult.getStatus().getErrCode() != -1) &&
                        ((parseResult.getStatus().getErrCode() == 0) || (TextHelper.isBlank(result.getCode())))) {
                    result.setCode(parser.getKey().getName());
                    result.setTitle(parser.getKey().getLabel());
                    result.setSubCategory(parser.getKey().getLabel());
                    fillResult(result, message, parseResult.getFields());
                    if (parseResult.getStatus().getErrCode() == 0)
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Replaces the whole result map, so an overriding rule leaves no fields from an earlier one;
     * each value becomes a single-element ValueSet in the extractor's key order.
     */
    private boolean fillResult(Recognition result, String content, Map<String, String> map) {
        result.setResult(new LinkedHashMap<String, ValueSet>());
        for (Map.Entry<String, String> e : map.entrySet()) {
            ValueSet item = new ValueSet(e.getKey());
            List item_values = new LinkedList();
            item_values.add(e.getValue());
            item.setValues(item_values);
            result.getResult().put(e.getKey(), item);
        }
        matchFields(result, content, map);
        return true;
    }

    /**
     * Picks one field as the subtitle. Only the first rule whose label equals the sub-category is
     * consulted; its remark is a comma-separated list of preferred keys, and the first one present
     * wins. Failing that, defaultKey is asked, then the first field whose key contains none of 时间,
     * 客户 or 手机号. If all fail, no subtitle is set.
     */
    public boolean matchFields(Recognition result, String content, Map<String, String> fields) {
        String subtitle = null;

        Iterator<RuleGroup> iter = this.rules.iterator();
        while (iter.hasNext()) {
            RuleGroup rule = iter.next();
            if (!rule.getLabel().equals(result.getSubCategory())) continue;
            if (rule.getRemark() != null) {
                for (String key : rule.getRemark().split(",")) {
                    if (fields.containsKey(key)) {
                        subtitle = key;
                        break;
                    }
                }
            }
            // Stops at the first rule with a matching label even if its remark named no present
            // key.
            break;
        }

        if (subtitle == null) {
            subtitle = this.defaultKey(result.getCode(), fields);
        }

        if (subtitle == null) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                if ((entry.getKey().contains("时间")) ||
                        (entry.getKey().contains("客户")) ||
                        (entry.getKey().contains("手机号"))) {
                    continue;
                }
                subtitle = entry.getKey();
                break;
            }
        }

        if (subtitle == null) {
            return true;
        }
        // Read from the extractor's map, which renameKey does not touch.
        String subvalue = fields.get(subtitle);
        // A key starting with 其中 loses those two characters in both the subtitle and the result
        // map, e.g. 其中金额 becomes 金额.
        if (subtitle.startsWith("其中")) {
            String newSubtitle = subtitle.substring(2);
            renameKey(result, subtitle, newSubtitle);
            subtitle = newSubtitle;
        }

        ValueSet item = new ValueSet(subtitle);
        LinkedList<String> item_values = new LinkedList<>();
        item_values.add(subvalue);
        item.setValues(item_values);
        result.setSubTitle(item);
        return true;
    }

    /**
     * Rebuilds the map in the same order. A key already equal to the new name after trimming gets
     * a trailing space so it is not overwritten: with 金额 and 其中金额 present, the result holds 金额
     * with a trailing space and then 金额.
     */
    private void renameKey(Recognition result, String oldKey, String newKey) {
        if ((oldKey == null) || (newKey == null)) {
            return;
        }
        Map<String, ValueSet> data = result.getResult();
        Map<String, ValueSet> newData = new LinkedHashMap<>();
        for (Map.Entry<String, ValueSet> entry : data.entrySet()) {
            String key = entry.getKey();
            key = newKey.equals(entry.getKey().trim()) ? entry.getKey() + " " :
                    oldKey.equals(entry.getKey()) ? newKey :
                            entry.getKey();
            newData.put(key, entry.getValue());
        }
        result.setResult(newData);
    }

    /**
     * Rules for which createParser returns null get no extractor and are never tried.
     */
    public Map<RuleGroup, BaseExtractor> createParsers() {
        Map<RuleGroup, BaseExtractor> parsers = new LinkedHashMap<>();

        for (RuleGroup rule : this.rules) {
            BaseExtractor parser = createParser(rule);
            if (parser != null)
                parsers.put(rule, parser);
        }
        return parsers;
    }

    /**
     * Gives each extractor that lists menu names the rule group of every extractor whose label is
     * in that list, including its own if listed; it needs the full parsers map, so it runs after
     * createParsers.
     */
    private boolean shareMenuRuleSets() {
        for (Map.Entry<RuleGroup, BaseExtractor> entry1 : this.parsers.entrySet()) {
            if (entry1.getValue().getMenuNames() == null) continue;
            for (Map.Entry<RuleGroup, BaseExtractor> entry2 : this.parsers.entrySet()) {
                if (!entry1.getValue().getMenuNames().contains(entry2.getKey().getLabel()))
                    continue;
                entry1.getValue().addRuleSet(entry2.getKey());
            }
        }
        return true;
    }

    /**
     * Reads brace-delimited rule blocks. Header lines (online, code, subCateName, subTitle,
     * classfilter) take the text after the first tab. The keys, values and comms lines open
     * sub-blocks whose lines are collected up to a closing brace. When the depth returns to zero,
     * the block is kept only if it has a classfilter pattern, at least one value line and is
     * enabled. Blank lines and lines starting with // or # are skipped.
     */
    public ArrayList<RuleGroup> parseRules(ArrayList<String> ruleFileLines) {
        ArrayList<RuleGroup> rules = new ArrayList<RuleGroup>();

        ArrayList<String> tmpKeyLines = new ArrayList<String>();
        ArrayList<String> tmpValueLines = new ArrayList<String>();

        ArrayList<Integer> nKeyLine = new ArrayList<Integer>();
        ArrayList<Integer> nValueLine = new ArrayList<Integer>();

        Map<String, String> commPatterns = new HashMap<String, String>();

        RuleGroup rule = new RuleGroup();
        // Brace depth: a line ending in { opens a level, a lone } closes one.
        int isInRuleBlock = 0;

        for (int i = 0; i < ruleFileLines.size(); i++) {
            String line = ruleFileLines.get(i).trim();
            if ((line.equals("")) || (line.startsWith("//")) || (line.startsWith("#"))) continue;

            if (line.endsWith("{")) {
                isInRuleBlock++;
            }
            if (line.equals("}")) {
                isInRuleBlock--;
            }

            // At depth zero, after a block's closing brace or on any line outside blocks, the
            // pending rule is built or discarded, and every per-block buffer is reset either way.
            if ((isInRuleBlock == 0) && (rule != null)) {
                int valueRuleLine = tmpValueLines.size();
                if ((rule.getPattern() == null) || (valueRuleLine == 0) || (!rule.isEnabled())) {
                    commPatterns.clear();
                    tmpKeyLines.clear();
                    tmpValueLines.clear();

                    nKeyLine.clear();
                    nValueLine.clear();
                    rule = new RuleGroup();
                } else {
                    // Key and value lines are both scanned so @name@ placeholders in either take
                    // the comms entry of the same block. Unknown names stay as written. A comms
                    // section anywhere in the block applies, since substitution waits until the
                    // block closes.
                    List tmpLines = new ArrayList();
                    tmpLines.add(tmpKeyLines);
                    tmpLines.add(tmpValueLines);

                    // 用comms中的定义替换@name@占位符
                    for (int f = 0; f < tmpLines.size(); f++) {
                        for (int k = 0; k < ((ArrayList) tmpLines.get(f)).size(); k++) {
                            Set<String> matchedKeys = new HashSet<String>();
                            Matcher matcher = placeholderPattern.matcher((CharSequence) ((ArrayList) tmpLines.get(f)).get(k));
                            while (matcher.find()) {
                                for (int g = 1; g <= matcher.groupCount(); g++) {
                                    String commKey = matcher.group(g);
                                    matchedKeys.add(commKey);
                                }
                            }

                            for (String matchedKey : matchedKeys) {
                                if (!commPatterns.containsKey(matchedKey)) {
                                    continue;
                                }

                                ((ArrayList) tmpLines.get(f)).set(k, ((String) ((ArrayList) tmpLines.get(f)).get(k)).replace("@" + matchedKey + "@", (CharSequence) commPatterns.get(matchedKey)));
                            }
                        }
                    }

                    ArrayList<KeyRule> keyRules = new ArrayList<>();
                    ArrayList<PatternRule> valueRules = new ArrayList<>();
                    // Key lines need three or four tab-separated fields and value lines two or
                    // three; other lines, including blank ones that split into one field, are
                    // dropped. Each rule carries its 1-based source line number.
                    for (int j = 0; j < tmpKeyLines.size(); j++) {
                        String[] keyLine = tmpKeyLines.get(j).split("\t");
                        if (keyLine.length == 3)
                            keyRules.add(new KeyRule(keyLine[0], keyLine[1], keyLine[2], nKeyLine.get(j).intValue()));
                        else if (keyLine.length == 4) {
                            keyRules.add(new KeyRule(keyLine[0], keyLine[1], keyLine[2], keyLine[3], nKeyLine.get(j).intValue()));
                        }
                    }
                    for (int j = 0; j < tmpValueLines.size(); j++) {
                        String[] valueLine = tmpValueLines.get(j).split("\t");
                        if (valueLine.length == 2)
                            valueRules.add(new PatternRule(valueLine[0], valueLine[1], nValueLine.get(j).intValue()));
                        else if (valueLine.length == 3) {
                            valueRules.add(new PatternRule(valueLine[0], valueLine[1], valueLine[2], nValueLine.get(j).intValue()));
                        }
                    }

                    rule.addKeywordRules(keyRules);
                    rule.addPatternRules(valueRules);
                    rule.buildIndex();
                    rules.add(rule);

                    commPatterns.clear();
                    tmpKeyLines.clear();
                    tmpValueLines.clear();

                    nKeyLine.clear();
                    nValueLine.clear();
                    rule = new RuleGroup();
                }
            } else if (line.startsWith("online")) {
                // Only the exact text true after the tab enables the rule.
                rule.setEnabled(line.split("\t")[1]
                        .equals("true"));
            } else if (line.startsWith("code"))
                rule.setName(line.split("\t")[1]);
            else if (line.startsWith("subCateName"))
                rule.setLabel(line.split("\t")[1]);
            else if (line.startsWith("subTitle"))
                rule.setRemark(line.split("\t")[1]);
            else if (line.startsWith("classfilter"))
                rule.setPatternText(line.split("\t")[1]);
            else if (line.startsWith("keys")) {
                new ArrayList<String>();
                // Reads up to the closing brace, then steps back one line so the outer loop sees
                // the brace and lowers the depth; blank lines are kept here but dropped later by
                // the field-count checks.
                for (i++; i < ruleFileLines.size(); i++) {
                    line = ruleFileLines.get(i).trim();
                    if (line.equals("}")) {
                        i--;
                        break;
                    }
                    if ((line.startsWith("//")) || (line.startsWith("#"))) {
                        continue;
                    }
                    tmpKeyLines.add(line);
                    nKeyLine.add(Integer.valueOf(i + 1));
                }
            } else if (line.startsWith("values")) {
                ArrayList<PatternRule> valueRuleLine = new ArrayList<PatternRule>();
                for (i++; i < ruleFileLines.size(); i++) {
                    line = ruleFileLines.get(i).trim();
                    if (line.equals("}")) {
                        i--;
                        rule.addPatternRules(valueRuleLine);
                        break;
                    }
                    if ((line.startsWith("//")) || (line.startsWith("#"))) {
                        continue;
                    }
                    tmpValueLines.add(line);
                    nValueLine.add(Integer.valueOf(i + 1));
                }
            } else if (line.startsWith("comms")) {
                for (i++; i < ruleFileLines.size(); i++) {
                    line = ruleFileLines.get(i).trim();
                    if (line.equals("}")) {
                        // 回退一行，让外层循环处理右花括号
                        i--;
                        break;
                    }
                    if ((line.startsWith("//")) || (line.startsWith("#"))) {
                        continue;
                    }
                    // Only name-tab-pattern pairs are stored; a repeated name replaces the earlier
                    // pattern.
                    String[] keyLine = line.split("\t");
                    if (keyLine.length == 2)
                        commPatterns.put(keyLine[0], keyLine[1]);
                }
            }
        }
        return rules;
    }

    public void setRuleLines(ArrayList<String> ruleLines) {
        this.ruleLines = ruleLines;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns the extractor for one rule group, or null to leave that rule out.
     */
    public abstract BaseExtractor createParser(RuleGroup rule);

    /**
     * Hook for a subtitle key when the rule's remark finds none; a key absent from the map gives a
     * null subtitle value.
     */
    protected String defaultKey(String code, Map<String, String> map) {
        return null;
    }

    public BillParser(String categoryName) {
        super(categoryName);
    }

    /**
     * Checked before any rule loading; the default accepts every message.
     */
    public boolean accept(String phoneno, String message) {
        return true;
    }
}
