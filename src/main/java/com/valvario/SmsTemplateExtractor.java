/*
 * Runs the sorted extraction rules of a TitledRule against the SMS text and gathers captured
 * values under display names built from each field's default value and the match. Values sharing a
 * display name are merged into one ValueSet. For each name, the latest capture offset is kept both
 * by name and, inverted, in a position-ordered TreeMap. These three maps replace items and the
 * state's scores and positions once all rules have run.
 */
package com.valvario;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

public class SmsTemplateExtractor extends TextExtractor {
    private static final String[] serviceTypes = {"showTicket", "Insurance", "Traffic", "Yuyue", "Canyin", "jiaoyupeixun"};

    public SmsTemplateExtractor(String text) {
        super(text);
    }

    /**
     * 用各提取规则匹配短信文本，以显示名称为Key汇总提取值，
     * 并记录每个Key最后出现的起始位置
     */
    @Override
    public void runExtractors(TitledRule titledRule) {
        Map<String, ValueSet> extractedItems = new HashMap<>();
        Map<String, Integer> startIndexes = new HashMap<>();
        TreeMap<Integer, String> startPositions = new TreeMap<>();

        String lastExtractor = null;
        for (Rule extractor : sortedExtractors(titledRule)) {
            String extractorLabel = extractor.getLabel();
            // A rule is skipped when its full label equals the digit-stripped label of the last
            // rule that ran and matched; for example, after "价格2" matches, a following "价格" is
            // skipped but "价格3" is not.
            if (lastExtractor != null && extractorLabel.equals(lastExtractor)) {
                continue;
            }
            List<ValueSet> extractedFields = extractItems(extractor);
            if (DebugConfig.verbose) {
                String key = null;
                for (ValueSet valueSet : extractedFields) {
                    if (key == null) {
                        key = valueSet.getKey();
                    } else {
                        key = key + "#" + valueSet.getKey();
                    }
                }
                System.out.print("\t\t" + extractor.getLabel() + "\t" + key + "\t" + extractor.getRegex() + "\t" + text + "\n");
            }
            Matcher matcher = extractor.compilePattern().matcher(text);
            if (DebugConfig.verbose) {
                System.out.println(">> " + extractor.getLabel() + ": " + matcher.pattern().pattern());
            }
            // Clearing here means a rule that finds no match never causes the next rule to be
            // skipped.
            lastExtractor = null;
            while (matcher.find()) {
                lastExtractor = labelBeforeDigits(extractorLabel);
                for (ValueSet field : extractedFields) {
                    int type = field.getType();
                    // The field's type serves as the capture group index, so it must not exceed
                    // the pattern's group count or group throws IndexOutOfBoundsException; an
                    // optional group that did not take part yields null and is ignored.
                    String value = matcher.group(type);
                    String fieldName = field.getKey();
                    if (value != null && !value.isEmpty()) {
                        value = value.trim();
                        int startIndex = matcher.start(type);

                        String defaultValue = field.getDefaultValue();
                        // When buildReplacement yields the same text for two fields or matches,
                        // their values land in the same ValueSet.
                        String showText = buildReplacement(defaultValue, fieldName, matcher);
                        field.setShowText(showText);

                        if (extractedItems.containsKey(showText)) {
                            ValueSet temp = extractedItems.get(showText);
                            temp.getValues().add(value);

                            // Only a later start replaces the stored one; remove(key, value)
                            // clears the old TreeMap slot only if it still maps to this name,
                            // because another name captured at the same offset may have
                            // overwritten it.
                            if (startIndexes.get(showText) < startIndex) {
                                startPositions.remove(startIndexes.get(showText), showText);
                                startIndexes.put(showText, startIndex);
                                startPositions.put(startIndex, showText);
                            }
                        } else {
                            List<String> valueList = new LinkedList<>();
                            valueList.add(value);
                            extractedItems.put(
                                    showText, new ValueSet(
                                            field.getKey(), showText, valueList, field.isRequired(),
                                            field.isEditable(), defaultValue, type));
                            startIndexes.put(showText, startIndex);
                            startPositions.put(startIndex, showText);
                        }
                    }
                }
                if (DebugConfig.verbose) {
                    for (int i = 0; i <= matcher.groupCount(); i++) {
                        System.out.println("▊   group" + i + ":" + matcher.group(i));
                    }
                    System.out.println("▊   sms:" + text);
                    System.out.println("");
                }
            }
            if (DebugConfig.verbose) {
                System.out.println("");
            }
        }
        this.items = extractedItems;
        this.state.setScores(startIndexes);
        this.state.setPositions(startPositions);
    }

    /**
     * @description 去除末尾字符，保留第一个数字之前的部分
     * @param str 规则名称
     * @return String
     */
    private String labelBeforeDigits(String str) {
        // Returns the prefix before the first digit: "价格12" gives "价格", "12价格" gives an empty
        // string, and a label without digits comes back whole.
        int i;
        for (i = 0; i < str.length() && !Character.isDigit(str.charAt(i)); i++) {
        }
        if (i < str.length()) {
            return str.substring(0, i);
        } else {
            return str;
        }
    }

    @Override
    protected void removeEmptyItems() {
        // Results with zero or one item are dropped through reset, so a lone extracted value never
        // survives.
        if (items.size() <= 1) {
            this.reset();
        }
    }

    public static boolean isServiceType(String title) {
        // Case-sensitive exact match against the six listed titles.
        for (String serviceType : serviceTypes) {
            if (serviceType.equals(title)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getMode() {
        return 1;
    }


}
