/*
 * Classifies operator notice messages. accept decides from the sender number and the text whether
 * a message belongs here. createParser picks an extractor by rule group label. defaultKey picks a
 * fallback field key from a fixed candidate list for each range code. The constructor sets the
 * type name, the operator rule lines and the type title.
 */
package com.valvario;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoticeClassifier extends BillParser {

    /**
     * Matches a tag of 2 to 10 non-bracket characters in ASCII or full-width square brackets,
     * either at the very start or the very end of the text.
     */
    private static final Pattern bracketPattern = Pattern.compile("(?:^[\\[【][^\\[\\]【】]{2,10}[\\]】]|[\\[【][^\\[\\]【】]{2,10}[\\]】]$)");
    private static String adKeywords = "红包传奇|去哪儿网|酒店|旅舍|旅社|\\[流量达量得[0-9]{1,3}元\\]";
    private static Pattern adKeywordPattern = Pattern.compile(adKeywords);

    public NoticeClassifier(String bizName) {
        super(bizName);
        setTypeName("\u8fd0\u8425\u5546\u63d0\u9192");  //运营商提醒
        setRuleLines(RuleRegistry.operatorConfLines);
        setTypeTitle("10FFFFFF");
    }

    @Override
    public BaseExtractor createParser(RuleGroup ruleGroup) {
        // Labels are compared exactly, and any label not listed yields null.
        if (ruleGroup.getLabel().equals("流量提醒"))
            return new PackageNoticeFilter(ruleGroup);
        else if (ruleGroup.getLabel().equals("充值提醒"))
            return new SmsKeywordFilter(ruleGroup);
        else if (ruleGroup.getLabel().equals("账单提醒"))
            return new BillReminderParser(ruleGroup);
        else if (ruleGroup.getLabel().equals("余额提醒"))
            return new BalanceNoticeParser(ruleGroup);
        else if (ruleGroup.getLabel().equals("充值成功"))
            return new RechargeSmsFilter(ruleGroup);
        else if (ruleGroup.getLabel().equals("套餐消费提醒"))
            return new PlanTextCleaner(ruleGroup);
        else
            return null;
    }

    @Override
    public boolean accept(String number, String text) {
        if (number.startsWith("9"))
            return false;
        if (number.startsWith("1069")) {
            Matcher mat = bracketPattern.matcher(text);
            if (!mat.find())
                return false;
            // Strips every bracket character, leaving only the tag name to test against the fixed
            // suffixes and the single full name.
            String bracketName = mat.group().replaceAll("[\\]\\[【】]", "");
            if (bracketName.endsWith("\u79fb\u52a8") || bracketName.endsWith("\u901a\u4fe1") || bracketName.endsWith("\u5145\u503c") || bracketName.equals("\u767e\u7535\u901a"))
                return true;
            else {
                return false;
            }
        }

        // Other senders pass unless the text contains one of the advertising keywords.
        Matcher advertMatcher = adKeywordPattern.matcher(text);
        if (!advertMatcher.find()) {
            return true;
        }

        return false;
    }

    @Override
    protected String defaultKey(String numRange, Map<String, String> map) {
        String[] values = new String[0];
        // Each range code selects its own candidate list. An unknown code leaves the array empty,
        // and the method returns null without scanning the map.
        if ("10FF03FF".equals(numRange))
            values = "\u6b20\u8d39,\u5e94\u7f34,\u7f34\u8d39,\u8bdd\u8d39,\u53ef\u7528,\u900f\u652f,\u4f59\u989d".split(",");
        else if ("10FF53FF".equals(numRange))
            values = "\u5957\u9910\u5916,\u5269\u4f59,\u8fd8\u5269,\u8fd8\u6709,\u5df2\u4f7f\u7528,\u5df2\u7528".split(",");
        else if ("10FF63FF".equals(numRange))
            values = "\u5957\u9910\u5916,\u5df2\u4f7f\u7528,\u5df2\u7528,\u5269\u4f59,\u8fd8\u5269,\u8fd8\u6709".split(",");
        else if ("10FF7FFF".equals(numRange))
            values = "\u8d26\u6237,\u5e10\u6237,\u4f59\u989d,\u989d\u5ea6".split(",");
        else if ("10FF84FF".equals(numRange))
            values = "\u5408\u8ba1,\u603b\u989d,\u7d2f\u8ba1,\u5b9e\u65f6,\u8bdd\u8d39".split(",");
        return values.length != 0 ? findMatchingKey(map, values) : null;
    }

    /**
     * Candidates are tried in array order, and for each candidate the keys are tried in map
     * iteration order, so the earliest candidate wins: with candidates A then B and keys xB, yA,
     * the result is yA.
     */
    private String findMatchingKey(Map<String, String> map, String[] values) {
        if (values != null && values.length != 0) {
            for (String value : values) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getKey().contains(value)) {
                        return entry.getKey();
                    }
                }
            }
        }
        return null;
    }

}
