/*
 * Supplies the regex rules that AbstractPatternMatcher uses to pull a one-time code out of message
 * text. Four groups of rules cover primary code phrasings, simpler keyword/value shapes, blacklist
 * phrases and an enter/use fallback. All of them are compiled once in the static initializer. The
 * text hooks normalize and stripLeadingText rewrite the text with chained replaceAll calls. The
 * getters build their PatternEntry lists lazily on first use and cache them per instance. The list
 * getters pick patterns by array index, so reordering an array changes which MatchType each
 * pattern is reported under.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 抽取验证码消息的正则
 */
public class OtpSmsPatterns extends AbstractPatternMatcher {

    /**
     * Several entries use alternation with separate capture groups, so the code can arrive in
     * group 1, 2 or 3 depending on which branch matched. Any consumer has to look for the first
     * non-null group rather than assume group 1.
     */
    private static final String[] CODE_PATTERNS = {
        /**
         * pattern: LIKE-CODE is your CODE
         */
        "([a-zA-Z0-9@&*]{2,32})\\s*[,]?\\s*(?i:is)\\s*(?i:your|the)\\s+(?i:[Cc]ode|one\\s+time\\s+password\\s*[（(]otp[)）]|OTP|PIN|(?:one\\s*time\\s*)?password|PIN\\s+?Number)",
        /**
         * pattern: CODE for PURPOSE is LIKE-CODE
         */
        "(?i:[Cc]ode|one\\s+time\\s+password\\s*[（(]otp[)）]|OTP|PIN|password|PIN\\s+?Number)\\s+?(?:for|to)(?:\\s+?[-0-9a-zA-Z$￥][-0-9a-zA-Z@.]{1,32}){0,25}?(?i:\\s+?is:?\\s+?|\\s*?[:：]\\s*?)(?:([a-zA-Z0-9@&*\\-]{2,32}|(\\d{2,32}))\\s*?(?i:[,.]|$|and|or|but|CN|this))|code\\s+for\\s+[^:]+:\\s{0,2}\"([a-zA-Z0-9@&*\\-]{2,32})\"",
        /**
         * pattern: use LIKE-CODE as/to/for CODE
         */
        "(?i:(?i:use|enter))\\s+?([a-zA-Z0-9@&*\\-]{2,32})(?:\\s+?(?:as|to|for))([-_\\s\\w]*?\\s*?(?i:one\\s+time\\s+password\\s*[（(]otp[)）]|password|code|OTP))(?:\\W|$)",
        /**
         * pattern: use CODE LIKE-CODE as/to/for/before
         */
        "(?i:(?:(?i:use)(?:[-_\\s\\w]*?\\s*?(?i:code|OTP))\\s+?))([a-zA-Z0-9@&*\\-]{1,8}|(?:\\d{2,8}(?:\\s+\\d{2,8}){0,7}))(?:\\s+?(?:as|to|for|before)\\W)",
        /**
         * pattern: LIKE-CODE use this code to/for
         */
        "(?i:^([a-zA-Z0-9@&*\\-]{2,32})\\s+?(?:use|enter)\\s+?this(?:\\s+?[-a-z]{2,32})?\\s+?code\\s{0,5}|(?<=[^-a-zA-Z0-9@&*])([a-zA-Z0-9@&*\\-]{2,32})\\s+?-\\s+?(?:use|enter)\\s+?this(?:\\s+?[-a-z]{2,32}){0,5}\\s+?code\\s+?(?:to|for))",
        /**
         * pattern: verification code DIGITS；
         * pattern: DIGITS ... verification code
         */
        "(?i:verif(?:ication)?\\s+?code|captcha)\\s+?(\\d{2,32})(?:\\D|$)|^(\\d{3,32})(\\s+?)(?=(?:[-a-zA-Z]{0,32}\\s*?){0,5}(?i:verification|code|one\\s+time\\s+password\\s*[（(]otp[)）]|OTP|password|PIN|PIN\\s{1,3}Number)\\W)",
        /**
         * 兜底，关键字直接和验证码粘在一起 otp12344
         */
        "(?i:code|otp|pin|password)(\\d{2,32})"
    };

    /**
     * Filled in the static block at the same indices as CODE_PATTERNS. getPrimaryPatterns reads
     * fixed indices 0–6 from it.
     */
    private static Pattern[] CODE_PATTERN_OBJECTS = new Pattern[CODE_PATTERNS.length];

    /**
     * value-like pattern
     */
    private static final String[] VALUE_PATTERNS = {
        "(?<!(?i:incorrect|NO|Instant|wrong)\\s{1,5})(?i:(?:(?:\\w[-_\\w]{1,31}\\s|[-\\w]{2,32}|\\W|^)(?<!(?i:of|no|up)\\s{1,5})code)|one\\s+time\\s+password\\s*[（(]otp[)）]|(?<!Secure\\s)OTP|password|(?<![a-zA-Z])PIN(?:\\s+?Number)?)(?:(?:\\s?[:：]\\s?|\\s+?|(?:\\s+?ist?(?:\\s?:\\s?|\\s+?)))?\\s?[\\[<',，‘“\"(（]\\s*?([a-zA-Z0-9@&*\\-]{3,32})\\s*?[>\\]',，\"‘”)）]|(?:\\s?[:：]\\s?|\\s+?|(?:\\s+?ist?(?:\\s?[：:]\\s?|\\s+?)))([a-zA-Z0-9@&*\\-]{3,32})(?:\\s*?[|;；.,，。（()\\[【]|$|\\s+?to\\s|(?:\\s+?(?i:&|and|or|but|CN)))|(?i:\\s+?(?:ist?|contains?)(?:\\s*?:\\s*?|\\s+?)|\\s*?[:：]\\s*?)([-\\d]{3,32})(?:[^\\w\\d]|$))?",
        /**
         * VALUE (CODE) / VALUE is CODE / VALUE: CODE
         */
        "(?:(\\d{3,32})\\s*?[(（](?:(?:[-a-zA-Z]{0,32}\\s*?){0,10}(?<!(?i:incorrect)\\s{1,5})(?i:verification|code|one\\s+time\\s+password\\s*[（(]otp[)）]|OTP|password|PIN|PIN\\s{1,3}Number)[.)）]))|(?:(\\d{3,32})(?:['\"’”)）\\]】]|['\"’”)）\\]】]?(?i:\\s+?(?:ist?|-)\\s+?|\\s*?[:：]\\s*?))(?=(?:[\\-a-zA-Z\\s]{0,50})\\s*(?<![A-Za-z0-9]|(?i:incorrect|address|police)\\s{1,5})(?i:verification|(?<!authorization\\s)code|one\\s+time\\s+password\\s*[（(]otp[)）]|OTP|password|PIN|PIN\\s{1,3}Number)(?:\\W|$)))|(?:([a-zA-Z0-9@&*\\-]{3,32})(?:\\s*?[\"‘”)）\\]】]?[:：]\\s*?)(?=[-a-zA-Z]{0,32}(?i:code?|one\\s+time\\s+password\\s*[（(]otp[)）]|OTP|password|PIN(?!\\S)|PIN\\s{1,3}Number)))"
    };
    /**
     * Filled in the static block at the same indices as VALUE_PATTERNS. Index 0 is
     * keyword-before-value and index 1 is value-before-keyword.
     */
    private static Pattern[] VALUE_PATTERN_OBJECTS = new Pattern[VALUE_PATTERNS.length];

    /**
     * 黑名单模式
     */
    private static String[] EXCLUDE_PATTERNS = {
        "(?i:Never)\\s*reveal\\s*your\\s*[^\\u4e00-\\u9fa5]*?\\s*passwords\\s*to",
        "(?i:NEVER)\\s*share\\s*[^\u4e00-\u9fa5]*?\\s*with",
        "(?i:ASKING\\s*FOR\\s*YOUR\\s*ATM.{1,25}PIN.*BANK$)",
        "(?i:the\\s*code\\s*you\\s*sent\\s*is\\s*invalid)",
        "(?i:Your\\s*mobile\\s*no\\s*is\\s*your\\s*password)",
        "(?i:share\\s*.*(?:otp|pin|password))",
        "(?i:<Space>.+code.+<Space>)",
        "(?i:code.*?pin:)",
        "(?i:(?:Password.+?OTP.+?CVV)|(?:CVV.+?OTP)|(?:PIN.+?OTP.+?CVV))",
        "(?i:(?:%\\s+off|\\d\\s+off|%\\s+cashback|coupon|ONLY\\s+FOR\\s+|Prefix\\s+Local).+?code)",
        "(?i:(?:get.+off|flat.+cashback).+use\\s+code)",
        "(?i:code.+?(?:get.+?off|valid.+?offer|get.+?hurry))",
        "(?i:use\\s+code.+?(?:get.+?cashback|offer|off|get.+?flat|recharge|%\\s+cashback))",
        "(?i:get\\s+%\\s+Cashback|coupon\\s+code.+?here|enjoy.+?%\\s+discount|PIN\\s+thrice|get\\s+flat.+?cashback.+?recharge)",
        "(?i:(?:%|free|paytm.+?get|recharge).+?code.+?hurry)",
        "(?i:recharge.+?code.+?cashback|Flash\\s+Sale\\s+Alert!|PIN\\s+thirce|(?:wrong|incorrect)\\s+ATM\\s+PIN|PIN.+?change\\s+pin|password\\s+or\\s+PIN\\s+details|Pin\\s+Buckle.+?Snapdeal|STD\\s+Code|promocode\\s+linked)",
        "(?i:What \\s*(?:is\\s*your)\\s+(?:code|one\\s+time\\s+password\\s*[（(]otp[)）]|OTP|PIN|(?:one\\s*time\\s*)?password|PIN\\s+?Number))"
    };

    /**
     * Compiled in the static block. isBlacklisted tests each entry with find, so a hit anywhere in
     * the text counts.
     */
    private static Pattern[] EXCLUDE_PATTERN_OBJECTS = new Pattern[EXCLUDE_PATTERNS.length];


    /**
     * 特殊规则，预留的兜底
     */
    private static final String[] ENTER_PATTERNS = {
        "(?i:enter|use)\\s+?(?:([a-zA-Z0-9@&*\\-]{2,32})\\s+?(?i:to))"
    };
    /**
     * Holds the compiled ENTER_PATTERNS. Only index 0 is used, by getFallbackPatterns.
     */
    private static Pattern[] ENTER_PATTERN_OBJECTS = new Pattern[ENTER_PATTERNS.length];

    static {
        // Every array is compiled while the class initializes, before any instance hook runs. A
        // malformed pattern here would throw PatternSyntaxException and fail class initialization.
        for (int i = 0; i < EXCLUDE_PATTERNS.length; i++) {
            EXCLUDE_PATTERN_OBJECTS[i] = Pattern.compile(EXCLUDE_PATTERNS[i]);
        }
        for (int i = 0; i < CODE_PATTERNS.length; i++) {
            CODE_PATTERN_OBJECTS[i] = Pattern.compile(CODE_PATTERNS[i]);
        }

        for (int i = 0; i < VALUE_PATTERNS.length; i++) {
            VALUE_PATTERN_OBJECTS[i] = Pattern.compile(VALUE_PATTERNS[i]);
        }

        for (int i = 0; i < ENTER_PATTERNS.length; i++) {
            ENTER_PATTERN_OBJECTS[i] = Pattern.compile(ENTER_PATTERNS[i]);
        }
    }

    @Override
    protected String normalize(String msgContent) {
        // The steps run in this order: drop bracketed text after "is … code", drop the word after
        // "code is X", rewrite "use <digit groups> to verify/confirm" into " Use code <digits> to
        // verify" so CODE_PATTERNS[3] can match, then remove generate-PIN wording, status words
        // such as "code invalid", "Dress code" and email-like tokens. For example, "Use 1234 to
        // verify " becomes " Use code 1234 to verify ".
        String result = msgContent
            .replaceAll("(?<=is[\\w\\d\\s]{0,64}code)[\\[【(（].+?[\\]】))]|(?<=code\\s{1,3}is\\s{1,3}[a-zA-Z0-9@&*\\-]{3,32})(?:\\s\\w{2,32})", "")
            .replaceAll("(?i:(?:use|enter)\\s+(?=(?:\\d{2,8}(?:\\s+\\d{2,8}){0,7})\\s+to\\s+(?:verify|confirm)\\s))", " Use code ")
            .replaceAll("(?i:generate\\s*(?:Card|ATM)?\\s*PIN)", "")
            .replaceAll("(?i:(?:Code|OTP|password|PIN)\\s*(?:is)?\\s*(?:incorrect|invalid|available|needed|now|required|due\\sto|instantly|request|belongs|[\"]?\\sbutton|failed|immediately|online|etc|required|sent|SEP|Purchase|Payments|confidential)|[\\(（]MWP[）\\)]|(?:^|\\.)Password|<space>)", "")
            .replaceAll("(?i:Dress code)", "")
            .replaceAll("(?i:[a-zA-Z]{1,20}@.{1,15}.(?:com|cn))", "");/** 在线Email**/
        return result;
    }

    @Override
    protected String stripLeadingText(String content) {
        // Among other edits, this removes "(OTP)" and "(One Time Password)". It also removes a
        // "for/to …" run between "code" and a colon when a quoted or bracketed value follows it,
        // so "code for login: '1234'" becomes "code: '1234'".
        String result = content
            .replaceAll("(?i:\\(One\\s+?Time\\s+?Password\\))|(?:\\(OTP\\)|\\WTLSG(?:\\W|$))|(?<=is)\\s*?\\W|(?<=code)\\s+?(?:for|to)(?:\\s+?[-a-zA-Z\"]{0,32}){0,15}(?=[:：]\\s*[<',，‘“\"(（]?[a-zA-Z0-9@&*\\-]{2,32}[>\\]',，\"‘”)）])", "")
            .replaceAll("[^:：]\\s*？(?i:this\\s+?code+?|it\\s+?is)|(?i:\\Wthis\\s+?is\\s+?the)|(?i:code|otp|password)\\s+?is\\s+?valid[\\s\\w]+", "")
            .replaceAll("(?<=[（(])[\\s\\w]+(?=[Cc]ode[)）])|(?<=code)[\\w\\s]+(?=\\Wis)", "");
        return result;
    }

    /**
     * Built once per instance on the first call, with entries in the same order as CODE_PATTERNS
     * indices 0 to 6.
     */
    private List<PatternEntry> valueRules = new ArrayList<>();

    @Override
    protected List<PatternEntry> getPrimaryPatterns() {
        if (valueRules.isEmpty()) {
            // CODE_PATTERN_OBJECTS[0] xxx is your code
            valueRules.add(new PatternEntry(ExtractResult.MatchType.VALUE_IS_PURPOSE_CODE, CODE_PATTERN_OBJECTS[0]));
            // CODE_PATTERN_OBJECTS[1] code for purpose is xx
            valueRules.add(new PatternEntry(ExtractResult.MatchType.CODE_PURPOSE_IS_VALUE, CODE_PATTERN_OBJECTS[1]));
            // CODE_PATTERN_OBJECTS[2] use xx to xx
            valueRules.add(new PatternEntry(ExtractResult.MatchType.USE_VALUE_AS_CODE, CODE_PATTERN_OBJECTS[2]));
            // CODE_PATTERN_OBJECTS[3] use code xx for purpose
            valueRules.add(new PatternEntry(ExtractResult.MatchType.USE_CODE_VALUE_FOR, CODE_PATTERN_OBJECTS[3]));
            // CODE_PATTERN_OBJECTS[4] xx use this code to purpose
            valueRules.add(new PatternEntry(ExtractResult.MatchType.USE_THIS_CODE, CODE_PATTERN_OBJECTS[4]));
            // CODE_PATTERN_OBJECTS[5] verification code DIGITS
            valueRules.add(new PatternEntry(ExtractResult.MatchType.CODE_BLANK_DIGIT, CODE_PATTERN_OBJECTS[5]));
            // CODE_PATTERNS[6] catches a keyword joined directly to digits. On the text
            // "otp12344", group 1 is "12344".
            valueRules.add(new PatternEntry(ExtractResult.MatchType.CODE_DIGIT, CODE_PATTERN_OBJECTS[6]));
        }
        return valueRules;
    }

    /**
     * Built once per instance with the two VALUE_PATTERNS entries.
     */
    private List<PatternEntry> simpleRules = new ArrayList<>();

    @Override
    protected List<PatternEntry> getSecondaryPatterns() {
        if (simpleRules.isEmpty()) {
            // In VALUE_PATTERNS[0], the value part after the keyword is optional, so a match can
            // have every group null. In "Your code: 483920." group 2 is "483920".
            PatternEntry codeValueRule = new PatternEntry(ExtractResult.MatchType.SIMPLE_CODE_VALUE, VALUE_PATTERN_OBJECTS[0]);
            PatternEntry valueCodeRule = new PatternEntry(ExtractResult.MatchType.SIMPLE_VALUE_CODE, VALUE_PATTERN_OBJECTS[1]);
            simpleRules.add(codeValueRule);
            simpleRules.add(valueCodeRule);
        }
        return simpleRules;
    }

    @Override
    protected boolean isBlacklisted(String content) {
        for (int i = 0; i < EXCLUDE_PATTERN_OBJECTS.length; i++) {
            if (EXCLUDE_PATTERN_OBJECTS[i].matcher(content).find()) {
                return true;
            }
        }
        return false;
    }

    private List<PatternEntry> enterRules = new ArrayList<>();

    @Override
    protected List<PatternEntry> getFallbackPatterns() {
        // Holds the single enter/use fallback. On "enter AB12 to" it captures "AB12" in group 1.
        if (enterRules.isEmpty()) {
            enterRules.add(new PatternEntry(ExtractResult.MatchType.ENTERR_VALUE_TO, ENTER_PATTERN_OBJECTS[0]));
        }
        return enterRules;
    }
}
