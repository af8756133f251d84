/*
 * Holds the regular expressions that pick Chinese and English dates, times, weekday phrases and
 * time ranges out of text, grouped into four sets chosen by a type code from 1 to 4. Each set is
 * built lazily as a list of DateToken entries numbered from 1 the first time getPattern,
 * findRuleId or, for the Chinese date/time set, getChineseDateTimeRules touches it. Every load
 * also calls compilePatterns, which turns the flat patternStrings list into compiledPatterns once.
 * getPattern maps a type and a 1-based rule number to a token's text, and findRuleId goes the
 * other way, from a regex text back to its number. All state is static and shared by every caller.
 */
package com.valvario;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * All members are static and the four rule lists start as null, so reading a list field directly
 * before any public method has loaded it sees null.
 */
public class DateTimeRules {

    /**
     * Chinese date/time set, type 1, eleven tokens as built. Rules 1 to 10 each have eight capture
     * groups: group 4 is the period-of-day word and groups 5 to 8 are hour, minute, second and
     * am/pm. Rule 11 has only two groups.
     */
    static List<DateToken> chineseDateTimeRules;
    /**
     * Chinese week/time set, type 2, eleven tokens. These patterns accept only Arabic digits in
     * their numeric parts. Several also allow a second hour and minute after a range separator
     * such as 至, 到 or a dash.
     */
    static List<DateToken> chineseWeekTimeRules;
    /**
     * English date/time set, type 3, eight tokens, each with seven capture groups. The order of
     * those groups differs by rule: rule 1 starts with the day, while rule 6 starts with the time.
     */
    static List<DateToken> englishDateTimeRules;
    /**
     * English range set, type 4, six tokens. Rules 1 to 5 cover a start time, a dash or "to", and
     * an end time, with or without a day and month. Rule 6 instead spans two day-month dates.
     */
    static List<DateToken> englishRangeRules;
    /**
     * Filled once by compilePatterns with one entry per position of patternStrings. Position i
     * holds patternStrings entry i, not rule i of any one set.
     */
    static Pattern[] compiledPatterns;
    /**
     * Flat list of 36 regex texts in this order: Chinese date/time (11), Chinese week/time (11),
     * English range (6), English date/time (8). The English range block comes before the English
     * date/time block, which is the reverse of type codes 3 and 4. Counting from 0, the first
     * English range text is at position 22 and the first English date/time text is at position 28.
     */
    static ArrayList<String> patternStrings = new ArrayList<>(
            Arrays.asList(new String[]{"((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\．\\.月/]" +
                    "([零〇一二三四五六七八九十0-9]{1,3}(?!/|天|元|\\d)[号日]?|[后今明昨前当]天|[今即本次明昨前后]日|大后天|明早|明晚|今晚)(?:[(（]?(?:周|星期|礼拜|本周)[一二三四五六七天日1-7][)）]?)?\\s*(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*" +
                    "(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))\\s*" + "(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?" + "\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒?)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?" + ")?" + "",
                    "((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\．\\.月/]" +
                            "(第[1-4一二三四]?[周个](?:星期|礼拜|周末|末)[1-7一二三四五六七天日]?)(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*" +
                            "(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))\\s*" + "(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?" + "\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?" + ")?" + "",
                    "((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\．\\.月/]\\s*((?:星期|礼拜|周)[一二三四五六七天日末])(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*" +
                            "(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))\\s*" + "(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?" + "\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?" + ")?" + "",
                    "((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\．\\.月/]\\s*([零〇一二三四五六七八九十0-9]{1,3}[号日]|[后今明昨前当]天|[今即本次明昨前后]日|大后天|明早|明晚|今晚)(?:(?:周|星期|礼拜|本周)[一二三四五六七天日1-7])?\\s*(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*()()()()",
                    "((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})(?:[\\．\\./]|(?:月(?!结日)))\\s*((?:周|星期|礼拜|本周)[一二三四五六七天日1-7])?(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*()()()()",
                    "()()((?:[零〇一二三四五六七八九十0-9]{1,3}[号日])|[后今明昨前当]天|[今即本次明昨前后]日|大后天|明早|明晚|(?<!开始[(（])今晚)\\s*(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*" +
                            "(?:" + "(?:星期|礼拜|周)[一二三四五六七天日末])?\\s*" + "(?:(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：])))\\s*(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?)?" + "",
                    "(?:((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\．\\.月/]\\s*)?" +
                            "([零〇一二三四五六七八九十0-9]{1,3}[号日]|[后今明昨前当]天|[今即本次明昨前后]日|大后天|明早|明晚|(?<!开始[(（])今晚)" +
                            "(?:(?:周|星期|礼拜|本周)[一二三四五六七天日1-7])?(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*()()()()" + "",
                    "()()((?:下|下一个|下个)?(?:星期|礼拜|周(?:星期)?|本周)[一二三四五六七天日末])(凌晨|黎明|拂晓|清晨|早上|上午|(?<!开始[(（])今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*" +
                            "(?:(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：])))\\s*(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?)?" + "",
                    "()()()(凌晨|黎明|拂晓|清晨|早上|上午|(?<!开始[(（])今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*(?<!第)([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))\\s*(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒?)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?" + "",


                    "(?:(大后|大前|上一|下一|[去来上前后明今次零〇一二三四五六七八九0-9]{4})[\\-])?(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?<![0-9])(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\-]([零〇一二三四五六七八九十0-9]{1,3}[号日]?|[后今明昨前当]天|[今即本次明昨前后]日|大后天|明早|明晚|(?<!开始[(（])今晚)(?:[(（]?(?:周|星期|礼拜|本周|下周)[一二三四五六七天日1-7][)）]?)?\\s*(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))\\s*" + "(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?" + "\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒?)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?)?",
                    "([零〇一二三四五六七八九十0-9]+)[日天]之?([内后])",
                    "(?:[本下上]|本周)?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])\\s*[\\(（]?(?:([0-9]+)?[\\.年])?(?:([0-9]+)[\\.月])([0-9]+)[号日]?[\\)）]?\\s*[\\(（]?(上午|下午|中午|晚上|早上|今晚)?[\\)）]?\\s*([0-9]+)[\\:：点]\\s*([0-9]+)?\\s*(?:[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?",
                    "(?:[今明后]天)?(?<![A-Za-z0-9])[\\(（]?(?:([0-9]+)?[\\.年])?([0-9]+)[\\.月/]([0-9]+)[号日]?\\s*[\\)）]?(?:[\\(（/](?:[本下上])?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])[\\)）])\\s*[\\(（]?(上午|下午|中午|晚上|早上|今晚)?[\\)）]?\\s*([0-9]+)[\\:：点]\\s*([0-9]+)\\s*(?:[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?",
                    "(?:[今明后]天)?(?<![A-Za-z0-9])(上午|下午|中午|晚上|早上|今晚)?[\\(（]?(?:([0-9]+)?[\\.年])?([0-9]+)[\\.月]([0-9]+)[号日]?\\s*(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])?[\\)）]?\\s*([0-9]+)[\\:：点]\\s*([0-9]+)\\s*(?:[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?",
                    "(?:([0-9]+)[\\.\\-年/])?(?<![:\\d])(1[0-2]|0?[1-9])[\\.月\\-/]([0-9]+)[\\.日\\-]?\\s*[(（]?(?:[今明后]天)?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])?[)）]?(上午|下午|晚上?|早上)?\\s*(?<!\\d)([0-9]+)[:：点]整?\\s*([0-9]+)?分?",
                    "(?:([0-9]+)[\\.年\\-])?(?:([0-9]+)[\\.月\\-])([0-9]+)[号日]?(上午|下午|晚上|早上)?[\\(（](?:(?:周|星期|礼拜|本周)[一二三四五六七天日])?[\\)）]\\s*([0-9]+)[\\:：点]([0-9]+)\\s*(?:[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?",
                    "(?:[本下上]|本周)?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])\\s*(上午|下午|中午|晚上|早上|今晚)?[\\(（]?(?:([0-9]+)?[\\.年])?(?:([0-9]+)[\\.月])([0-9]+)[号日]?[\\)）]?\\s*[\\(（]?[\\)）]?\\s*([0-9]+)[\\:：点]\\s*([0-9]+)\\s*(?:——|[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?",
                    "(?:[今明后]天)?(?<![A-Za-z0-9])[\\(（](?:([0-9]+)?[\\.年])?(1[0-2]|0?[1-9])[\\.月]([0-9]+)[号日]?\\s*[\\)）](?:[本下上])?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])\\s*[\\(（]?(上午|下午|中午|晚上|早上|今晚)?[\\)）]?\\s*([0-9]+)[\\:：点]\\s*([0-9]+)\\s*(?:[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?",
                    "(?:(?:[本下上])?(?:周|星期|礼拜|本周|今晚)(?:星期)?[一二三四五六七天日][\\\\(（]?)?(?:(?:[今明后]天|今晚)[\\\\(（]?)?(?<![A-Za-z0-9])(?:([0-9]{2,4})[/\\.年\\-]?)?\\s?(?<![:])(1[0-2]|0?[1-9])[/\\.月\\-]\\s*([0-9]+)[号日]?\\s*[\\)）]?(?:[\\(（/](?:[本下上])?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])[\\)）])?\\s*[\\(（]?(上午|下午|中午|晚上|早上|今晚)?[\\)）]?\\s*(?<!\\d)([0-9]+)[\\:：点]\\s*([0-9]+)?[\\:：分]?\\s*([0-9]+)?(?!张)秒?(?i:(am|pm))?(?:(?:——|[~至到、\\—]|起[到至]|--|---|-)\\s*([0-9]+)(?![\\-\\d])[\\:：点]?)?\\s*([0-9]+)?(?!号|张)(?i:(am|pm))?",
                    "()()(?<![:\\d])([0-9]+)[\\.日]\\s*[(（]?(?:[今明后]天)?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])?[)）]?\\s*(上午|下午|晚上?|早上)?\\s*([0-9]+)[:：点]\\s*([0-9]+)?分?",
                    "(今晚|早晨|早上|下午|中午)\\s*([0-9]+)[:：]?\\s*([0-9]+)?点?[\\(（](?:([0-9]+)[\\.\\-年/])?([0-9]+)[\\.月\\-/]([0-9]+)[\\.日\\-]?[\\)）]",
                    "(?:[今明后]天)?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])?[(（]?()()(?<![:\\d月])([0-9]+)[号日]\\s*[)）]?\\s*(上午|下午|晚上?|早上)?\\s*([0-9]+)[:：点]\\s*([0-9]+)?分?",
                    "(\\d+):(\\d+)\\s*(?i:(pm|am))?\\s*\\-\\s*(\\d+):(\\d+)\\s*(?i:(pm|am))?(?:[,](?:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday))?(?:[,]\\s*(1[0-2]|0?[1-9]|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec|January|February|March|April|May|June|July|August|September|October|November|December))\\s*(\\d+)(?:[,]\\s*(\\d+))?",
                    "(?i:(?:today|yestoday|tomorrow)\\s*[\\(]?)?(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)?\\s*[\\(]?(\\d+)(?i:st|nd|rd|th)?[\\-\\s/]+(?i:(1[0-2]|0?[1-9]|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec|January|February|March|April|May|June|July|August|September|October|November|December))(?:(?:\\s+|[/\\-])(\\d+))?[\\)]?(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)?\\s*(?i:at|\\sbetween\\s|@|from|quant|rc)?\\s*[\\(]?\\s*(?<!\\d)(\\d+):?(\\d+)?\\s*(?i:(pm|am))?\\s*(?:\\-|to)\\s*(\\d+):?(\\d+)?\\s*[)]?(?i:(pm|am))?[)]?",
                    "(?i:(today|yestoday|tomorrow)|(Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat))?\\s*(?i:at|\\sbetween\\s|(?<!\\s)@|from)?\\s*[\\(]?(?<![\\-/\\d])(\\d{1,2}):?(\\d{1,2})?\\s*(?i:(pm|am))?\\s*(?:\\-|to)\\s*(\\d{1,2})(?![\\-/\\d]):?(\\d{1,2})?\\s*[)]?(?i:(pm|am))?[)]?",
                    "(\\d+):?(\\d+)?\\s*(?i:(pm|am))?\\s*(?:\\-|to)\\s*(\\d+):?(\\d+)?\\s*(?i:(pm|am))?(?:\\s+on\\s+)?\\s*(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)?[\\(]?([0-9]+)(?i:th|,|st|nd)?\\s*(?i:(January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))\\s*([0-9]{2,4})?[\\)]?",
                    "(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)?[,]?(?i:(January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))\\s*[.]?([0-9]+)(?i:th|,|st|nd)?\\s*[,]?\\s*([0-9]{2,4})?\\s*[,]?\\s*(\\d+):?(\\d+)?\\s*(?i:(pm|am))?\\s*(?:\\-|to)\\s*(\\d+):?(\\d+)?\\s*(?i:(pm|am))?",
                    "([0-9]+)(?i:th|,|st|nd)?\\s*(?i:(January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))\\s*(\\d{2,4})?\\s*[\\-]([0-9]+)(?i:th|,|st|nd)?\\s*(?i:(January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))\\s*(\\d{2,4})?\\s*",
                    "(?i:doj:)?(?<!\\d|\\-)([0-9]{1,2})[\\-/](?i:(1[0-2]|0?[1-9]|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))(?:[\\-/]([0-9]{2,4}))?(?i:\\s+|\\-(?=[0-9]{2}:)|(?i:,time:)|\\s*at\\s*|\\s*[\\(]?\\s*(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)\\s*[\\)]?\\s*)([012][0-9]|[0-9]):?([0-5][0-9])(?::(\\d+))?\\s*(?i:(pm|am))?",
                    "(?:(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)?,?\\s*)?(?<!/|\\d|hrs\\s)([0-9]+)(?i:th|,|st|nd)?\\s*(?i:(January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))[',]?\\s*(?:([0-9]{2,4})(?![:]))?(?:(?i:\\s*|\\-|\\s*at\\s*)(\\d+):(\\d+)(?::(\\d+))?\\s*(?i:hrs|(pm|am))?)?",
                    "(?:(?<!\\d)([0-9]{1,2})[\\-/])?(?<!(?i:\\d|rs|@\\s?|\\D/))(?i:(1[0-2]|0?[1-9]|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))(?:[\\-/]([0-9]{2,4})(?!(?i:\\d|\\s?days?|kb|/|@)))()()()()",
                    "(?:([0-9]+)[\\-/])?(?<!\\D/|\\d)(?i:(1[0-2]|0?[1-9]|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))[\\-/]([0-9]+)(?i:\\s*|\\-|\\s*at\\s*|:)(\\d+):(\\d+)(?::(\\d+))?\\s*(?i:(pm|am))?",
                    "(?:(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)?,?\\s*)?\\s*(?<!\\S)(?i:(January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))\\s*/?([0-9]+),?\\s*/?(?:([0-9]{2,4})(?![:@]))(?:(?i:\\s*|\\-|\\s*at\\s*)(\\d+):(\\d+)(?::(\\d+))?\\s*(?i:hrs|(pm|am))?)?",
                    "(?<!\\d)(\\d{1,2}):(\\d+)(?::(\\d+))?\\s*(?i:hrs|(pm|am))?\\s*(?:on|\\()?\\s*(?:(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)?,?\\s*)?([0-9]+)(?i:th|,|st|nd)?[\\s/\\-]*(?i:(1[0-2]|0?[1-9]|January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))['\\),/\\-]?\\s*(?:([0-9]{2,4})(?![:]))?",
                    "(?:(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)[,]?\\s*)(\\d{1,2})\\s(?i:(January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))\\s+()([012][0-9])([0-5][0-9])()()",
                    "(\\d{1,2})(?i:(January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))\\s+()([012][0-9])([0-5][0-9])()()"
            }));

    /**
     * Returns the regex text of the 1-based rule ruleId in the rule set chosen by type
     * (1 Chinese date/time, 2 Chinese week/time, 3 English date/time, 4 English range),
     * or null if there is no such rule.
     */
    public static String getPattern(int ruleId, int type) {
        // Rule numbers are 1-based, so zero and negative values return null before any set is
        // loaded.
        if (ruleId < 1) {
            return null;
        }
        // Each case loads its set on demand before reading it, so a first call works without
        // setup. An unknown type breaks out and reaches the final null.
        switch (type) {
            case 1:
                loadChineseDateTimeRules();
                // The size test keeps ruleId - 1 inside the list. With eleven Chinese date/time
                // tokens, ruleId 11 reads index 10, and ruleId 12 fails the test and returns null.
                if (chineseDateTimeRules != null && chineseDateTimeRules.size() >= ruleId) {
                    return chineseDateTimeRules.get(ruleId - 1).getText();
                }
                break;
            case 2:
                loadChineseWeekTimeRules();
                if (chineseWeekTimeRules != null && chineseWeekTimeRules.size() >= ruleId) {
                    return chineseWeekTimeRules.get(ruleId - 1).getText();
                }
                break;
            case 3:
                loadEnglishDateTimeRules();
                if (englishDateTimeRules != null && englishDateTimeRules.size() >= ruleId) {
                    return englishDateTimeRules.get(ruleId - 1).getText();
                }
                break;
            case 4:
                loadEnglishRangeRules();
                if (englishRangeRules != null && englishRangeRules.size() >= ruleId) {
                    return englishRangeRules.get(ruleId - 1).getText();
                }
                break;
            default:
                break;

        }
        return null;
    }

    /**
     * Returns the shared static list itself rather than a copy, so any change a caller makes is
     * seen by getPattern and findRuleId. If a caller empties the list, the next load refills it,
     * because the loader treats an empty list the same as null.
     */
    public static List<DateToken> getChineseDateTimeRules() {
        loadChineseDateTimeRules();
        return chineseDateTimeRules;
    }

    /**
     * Returns the positive index of the first rule whose regex text equals matchedString, or -1.
     */
    public static int findRuleIdIn(String matchedString, List<DateToken> rules) {
        // TextUtils.isEmpty covers both null and zero-length text. Together with the null and
        // empty list checks, this returns -1 without scanning.
        if (rules == null || rules.isEmpty() || TextUtils.isEmpty(matchedString)) {
            return -1;
        }
        // Scans in list order and compares whole texts with equals. A regex that differs even in
        // spacing never matches, and the first match with a positive index wins.
        for (DateToken rule : rules) {
            if (matchedString.equals(rule.getText())) {
                int index = rule.getIndex();
                // A token whose text matches but whose index is zero or negative is skipped, and
                // the scan goes on, so a later duplicate with a positive index can still be
                // returned. The loaders pass 1 upward as each token's second constructor argument,
                // in list order.
                if (index > 0) {
                    return index;
                }
            }
        }
        // Also the result for text that matches no token at all.
        return -1;
    }

    /**
     * Reverse of getPattern, with the same type codes. The chosen set is loaded and then searched
     * by exact text. Any other type returns -1 without loading anything.
     */
    public static int findRuleId(String matchedString, int type) {
        switch (type) {
            case 1:
                loadChineseDateTimeRules();
                return findRuleIdIn(matchedString, chineseDateTimeRules);
            case 2:
                loadChineseWeekTimeRules();
                return findRuleIdIn(matchedString, chineseWeekTimeRules);
            case 3:
                // This loads the set first, so it does not depend on an earlier getPattern call.
                loadEnglishDateTimeRules();
                return findRuleIdIn(matchedString, englishDateTimeRules);
            case 4:
                // Likewise loaded here before the search.
                loadEnglishRangeRules();
                return findRuleIdIn(matchedString, englishRangeRules);
            default:
                break;
        }
        return -1;
    }

    /**
     * Builds the set only when the field is null or empty, so repeated calls keep the existing
     * list. Insertion order matters, because getPattern reads by position and findRuleIdIn returns
     * the first match.
     */
    private static void loadChineseDateTimeRules() {
        if (chineseDateTimeRules == null || chineseDateTimeRules.size() == 0) {
            chineseDateTimeRules = new ArrayList<>();
            // Rule 1 reads an optional year phrase, then a month phrase ending in a full stop, a
            // fullwidth full stop, 月 or a slash. A day follows, then an optional bracketed
            // weekday, an optional period-of-day word, and an optional hour, minute, second and
            // am/pm. The (?!/|天|元|\d) lookahead rejects a day number followed by a slash, 天, 元 or
            // another digit.
            chineseDateTimeRules.add(new DateToken("((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\．\\.月/]" +
                    "([零〇一二三四五六七八九十0-9]{1,3}(?!/|天|元|\\d)[号日]?|[后今明昨前当]天|[今即本次明昨前后]日|大后天|明早|明晚|今晚)(?:[(（]?(?:周|星期|礼拜|本周)[一二三四五六七天日1-7][)）]?)?\\s*(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*" +
                    "(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))\\s*" + "(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?" + "\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒?)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?" + ")?" + "", 1));
            // Rule 2 has the same year and month prefix as rule 1. The day slot instead takes an
            // ordinal week-and-weekday phrase that starts with 第.
            chineseDateTimeRules.add(new DateToken("((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\．\\.月/]" +
                    "(第[1-4一二三四]?[周个](?:星期|礼拜|周末|末)[1-7一二三四五六七天日]?)(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*" +
                    "(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))\\s*" + "(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?" + "\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?" + ")?" + "", 2));
            // Rule 3 puts a weekday word in the day slot after the month, then the same optional
            // period-of-day and time groups as rule 1.
            chineseDateTimeRules.add(new DateToken("((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\．\\.月/]\\s*((?:星期|礼拜|周)[一二三四五六七天日末])(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*" +
                    "(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))\\s*" + "(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?" + "\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?" + ")?" + "", 3));
            // Rule 4 requires 号 or 日 after a numeric day and has no time part. The four trailing
            // empty groups keep the group count at eight, so groups 5 to 8 exist but always
            // capture empty text.
            chineseDateTimeRules.add(new DateToken("((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\．\\.月/]\\s*([零〇一二三四五六七八九十0-9]{1,3}[号日]|[后今明昨前当]天|[今即本次明昨前后]日|大后天|明早|明晚|今晚)(?:(?:周|星期|礼拜|本周)[一二三四五六七天日1-7])?\\s*(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*()()()()", 4));
            // Rule 5 matches a month with no day. The (?!结日) lookahead stops 月 followed by 结日 from
            // counting as a month marker. Trailing empty groups again bring the count to eight.
            chineseDateTimeRules.add(new DateToken("((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})(?:[\\．\\./]|(?:月(?!结日)))\\s*((?:周|星期|礼拜|本周)[一二三四五六七天日1-7])?(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*()()()()", 5));
            // Rule 6 has no year or month. Its two leading empty groups take their places, so the
            // day stays group 3 and the time stays in groups 5 to 8, as in rule 1. A 今晚 directly
            // after 开始 and an opening bracket is not taken as a day.
            chineseDateTimeRules.add(new DateToken("()()((?:[零〇一二三四五六七八九十0-9]{1,3}[号日])|[后今明昨前当]天|[今即本次明昨前后]日|大后天|明早|明晚|(?<!开始[(（])今晚)\\s*(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*" +
                    "(?:" + "(?:星期|礼拜|周)[一二三四五六七天日末])?\\s*" + "(?:(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：])))\\s*(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?)?" + "", 6));
            // Rule 7 makes the whole year-and-month prefix optional, so a bare day with 号 or 日
            // also matches here. It has no time part.
            chineseDateTimeRules.add(new DateToken("(?:((?:大后|大前|上一|下一|(?:[次去来上前后明今次]年)|[零〇一二三四五六七八九0-9]{2,4}年)|(?:[零〇一二三四五六七八九0-9]{4}[\\．\\./]))?\\s*(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\．\\.月/]\\s*)?" + "([零〇一二三四五六七八九十0-9]{1,3}[号日]|[后今明昨前当]天|[今即本次明昨前后]日|大后天|明早|明晚|(?<!开始[(（])今晚)" +
                    "(?:(?:周|星期|礼拜|本周)[一二三四五六七天日1-7])?(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?" + "\\s*" + "()()()()" + "", 7));
            // Rule 8 is anchored on a weekday, optionally preceded by 下, 下个 or 下一个. Groups 1 and 2
            // are empty, so the weekday lands in group 3.
            chineseDateTimeRules.add(new DateToken("()()((?:下|下一个|下个)?(?:星期|礼拜|周(?:星期)?|本周)[一二三四五六七天日末])(凌晨|黎明|拂晓|清晨|早上|上午|(?<!开始[(（])今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*" +
                    "(?:(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：])))\\s*(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?)?" + "", 8));
            // Rule 9 is time only. Three empty groups fill the year, month and day positions. The
            // (?<!第) lookbehind stops an hour number directly after 第 from matching.
            chineseDateTimeRules.add(new DateToken("()()()(凌晨|黎明|拂晓|清晨|早上|上午|(?<!开始[(（])今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*(?<!第)" +
                    "([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))" + "\\s*" + "(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?" + "\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒?)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?" + "", 9));
            // Rule 10 uses hyphens as separators. The year part, if present, is one of the
            // relative words or exactly four characters. The (?<![0-9]) lookbehind stops the month
            // from starting inside a longer number.
            chineseDateTimeRules.add(new DateToken("(?:(大后|大前|上一|下一|[去来上前后明今次零〇一二三四五六七八九0-9]{4})[\\-])?" +
                    "(这个|上一?个|前一?个|上上个?|下下个?|下一?个|(?<![0-9])(?:[上前本当下次零〇一二三四五六七八九十0-9]){1,2})[\\-]" +
                    "([零〇一二三四五六七八九十0-9]{1,3}[号日]?|[后今明昨前当]天|[今即本次明昨前后]日|大后天|明早|明晚|(?<!开始[(（])今晚)" +
                    "(?:[(（]?(?:周|星期|礼拜|本周|下周)[一二三四五六七天日1-7][)）]?)?\\s*" +//周三
                    "(凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜)?\\s*" + //半夜
                    "(?:([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))\\s*" + "(?:([零〇一二三四五六七八九十0-9]{1,3}[分刻:：]?))?" + "\\s*(?:([零〇一二三四五六七八九十0-9]{1,3})秒?)?\\s*(am|pm|AM|PM|p\\.m\\.|a\\.m\\.|p\\.m|a\\.m|A\\.M|P\\.M|A\\.M\\.|P\\.M\\.)?)?" + "", 10));
            // Rule 11 captures two groups: a count of days before 日 or 天, and then 内 or 后 after an
            // optional 之.
            chineseDateTimeRules.add(new DateToken("([零〇一二三四五六七八九十0-9]+)[日天]之?([内后])", 11));
        }
        // Runs after every load, but compilation happens only on the first call, because
        // compilePatterns returns at once when the array is already filled.
        compilePatterns();
    }

    private static void loadChineseWeekTimeRules() {
        if (chineseWeekTimeRules == null || chineseWeekTimeRules.size() == 0) {
            chineseWeekTimeRules = new ArrayList<>();
            // Week rule 1 starts with a weekday, then an optional year, a month and a day, an
            // optional period word, a start time and an optional end time after a separator. Its
            // eight groups are year, month, day, period, start hour, start minute, end hour and
            // end minute.
            chineseWeekTimeRules.add(new DateToken("(?:[本下上]|本周)?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])\\s*[\\(（]?(?:([0-9]+)?[\\.年])?(?:([0-9]+)[\\.月])([0-9]+)[号日]?[\\)）]?\\s*[\\(（]?(上午|下午|中午|晚上|早上|今晚)?[\\)）]?\\s*([0-9]+)[\\:：点]\\s*([0-9]+)?\\s*(?:[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?", 1));
            chineseWeekTimeRules.add(new DateToken("(?:[今明后]天)?(?<![A-Za-z0-9])[\\(（]?(?:([0-9]+)?[\\.年])?([0-9]+)[\\.月/]([0-9]+)[号日]?\\s*[\\)）]?(?:[\\(（/](?:[本下上])?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])[\\)）])\\s*[\\(（]?(上午|下午|中午|晚上|早上|今晚)?[\\)）]?\\s*([0-9]+)[\\:：点]\\s*([0-9]+)\\s*(?:[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?", 2));
            chineseWeekTimeRules.add(new DateToken("(?:[今明后]天)?(?<![A-Za-z0-9])(上午|下午|中午|晚上|早上|今晚)?[\\(（]?(?:([0-9]+)?[\\.年])?([0-9]+)[\\.月]([0-9]+)[号日]?\\s*(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])?[\\)）]?\\s*([0-9]+)[\\:：点]\\s*([0-9]+)\\s*(?:[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?", 3));
            // Week rule 4 limits the month to 1 to 12 through 1[0-2]|0?[1-9]. The (?<![:\d])
            // lookbehind stops the month being taken from a clock time or a longer number. An
            // optional 整 may follow the hour.
            chineseWeekTimeRules.add(new DateToken("(?:([0-9]+)[\\.\\-年/])?(?<![:\\d])(1[0-2]|0?[1-9])[\\.月\\-/]([0-9]+)[\\.日\\-]?\\s*[(（]?(?:[今明后]天)?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])?[)）]?(上午|下午|晚上?|早上)?\\s*(?<!\\d)([0-9]+)[:：点]整?\\s*([0-9]+)?分?", 4));
            chineseWeekTimeRules.add(new DateToken("(?:([0-9]+)[\\.年\\-])?(?:([0-9]+)[\\.月\\-])([0-9]+)[号日]?(上午|下午|晚上|早上)?[\\(（](?:(?:周|星期|礼拜|本周)[一二三四五六七天日])?[\\)）]\\s*([0-9]+)[\\:：点]([0-9]+)\\s*(?:[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?", 5));
            chineseWeekTimeRules.add(new DateToken("(?:[本下上]|本周)?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])\\s*(上午|下午|中午|晚上|早上|今晚)?[\\(（]?(?:([0-9]+)?[\\.年])?(?:([0-9]+)[\\.月])([0-9]+)[号日]?[\\)）]?\\s*[\\(（]?[\\)）]?\\s*([0-9]+)[\\:：点]\\s*([0-9]+)\\s*(?:——|[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?", 6));
            chineseWeekTimeRules.add(new DateToken("(?:[今明后]天)?(?<![A-Za-z0-9])[\\(（](?:([0-9]+)?[\\.年])?(1[0-2]|0?[1-9])[\\.月]([0-9]+)[号日]?\\s*[\\)）](?:[本下上])?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])\\s*[\\(（]?(上午|下午|中午|晚上|早上|今晚)?[\\)）]?\\s*([0-9]+)[\\:：点]\\s*([0-9]+)\\s*(?:[~至到、\\—]|起[到至]|--|---|-)?\\s*([0-9]+)?[\\:：点]?\\s*([0-9]+)?", 7));
            // Week rule 8 is the broadest. It allows an optional weekday or relative-day prefix, a
            // two-to-four-digit year, a month from 1 to 12 and a day, then an optional bracketed
            // weekday. A time with optional seconds and am/pm follows, then an optional range end.
            // The lookaheads reject a seconds number directly followed by 张, and a final number
            // followed by 号 or 张.
            chineseWeekTimeRules.add(new DateToken("(?:(?:[本下上])?(?:周|星期|礼拜|本周|今晚)(?:星期)?[一二三四五六七天日][\\\\(（]?)?" + "(?:(?:[今明后]天|今晚)[\\\\(（]?)?" + "(?<![A-Za-z0-9])" + "(?:([0-9]{2,4})[/\\.年\\-]?)?\\s?" + "(?<![:])(1[0-2]|0?[1-9])[/\\.月\\-]\\s*([0-9]+)[号日]?\\s*[\\)）]?" + "(?:[\\(（/](?:[本下上])?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])[\\)）])?" + "\\s*[\\(（]?(上午|下午|中午|晚上|早上|今晚)?[\\)）]?\\s*(?<!\\d)([0-9]+)[\\:：点]\\s*([0-9]+)?[\\:：分]?\\s*([0-9]+)?(?!张)秒?(?i:(am|pm))?" + "(?:(?:——|[~至到、\\—]|起[到至]|--|---|-)\\s*([0-9]+)(?![\\-\\d])[\\:：点]?)?\\s*([0-9]+)?(?!号|张)(?i:(am|pm))?", 8));
            // Week rule 9 uses two empty groups for the year and month positions, so the day is
            // group 3, as in rule 4. The day ends with a full stop or 日.
            chineseWeekTimeRules.add(new DateToken("()()(?<![:\\d])([0-9]+)[\\.日]\\s*[(（]?(?:[今明后]天)?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])?[)）]?\\s*(上午|下午|晚上?|早上)?\\s*([0-9]+)[:：点]\\s*([0-9]+)?分?", 9));
            chineseWeekTimeRules.add(new DateToken("(今晚|早晨|早上|下午|中午)\\s*([0-9]+)[:：]?\\s*([0-9]+)?点?[\\(（](?:([0-9]+)[\\.\\-年/])?([0-9]+)[\\.月\\-/]([0-9]+)[\\.日\\-]?[\\)）]", 10));
            // Week rule 11 is like rule 9, but the day needs 号 or 日 and may not follow 月, a colon
            // or a digit.
            chineseWeekTimeRules.add(new DateToken("(?:[今明后]天)?(?:(?:周|星期|礼拜|本周)[一二三四五六七天日])?[(（]?()()(?<![:\\d月])([0-9]+)[号日]\\s*[)）]?\\s*(上午|下午|晚上?|早上)?\\s*([0-9]+)[:：点]\\s*([0-9]+)?分?", 11));

        }
        compilePatterns();
    }

    /**
     * Builds the eight English tokens on first use, or after the list was emptied. Month
     * alternatives accept the numbers 1 to 12 as well as names, and (?i:...) makes the names
     * case-insensitive.
     */
    private static void loadEnglishDateTimeRules() {
        if (englishDateTimeRules == null || englishDateTimeRules.size() == 0) {
            englishDateTimeRules = new ArrayList<>();
            // Rule 1 reads the day, a slash or dash, the month and an optional year. A separator
            // follows: spaces, a dash before a two-digit hour, ",time:", "at" or a weekday. Then
            // comes a time whose minutes run from 00 to 59. The (?<!\d|\-) lookbehind stops the
            // day starting inside a number or after a dash.
            englishDateTimeRules.add(new DateToken("(?i:doj:)?(?<!\\d|\\-)([0-9]{1,2})[\\-/](?i:(1[0-2]|0?[1-9]|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))(?:[\\-/]([0-9]{2,4}))?" + "(?i:\\s+|\\-(?=[0-9]{2}:)|(?i:,time:)|\\s*at\\s*|" +
                    "\\s*[\\(]?\\s*(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|" +
                    "Tue|wed|Thu|Fri|Sun|Sat)\\s*[\\)]?\\s*)([012][0-9]|[0-9]):?([0-5][0-9])(?::(\\d+))?" + "\\s*(?i:(pm|am))?", 1));
            englishDateTimeRules.add(new DateToken("(?:(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|" + "Tue|wed|Thu|Fri|Sun|Sat)?,?\\s*)?(?<!/|\\d|hrs\\s)([0-9]+)(?i:th|,|st|nd)?\\s*(?i:(January|February|" + "March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|" + "jul|aug|sep|oct|nov|dec))[',]?\\s*(?:([0-9]{2,4})(?![:]))?" + "(?:(?i:\\s*|\\-|\\s*at\\s*)(\\d+):(\\d+)(?::(\\d+))?" + "\\s*(?i:hrs|(pm|am))?)?", 2));
            // Rule 3 is date only: an optional day, then a month and a required year. Four empty
            // groups bring it to seven groups. The lookbehind rejects a month after a digit, "rs",
            // "@" or a non-digit and slash. The lookahead rejects a year followed by a digit,
            // "day", "days", "kb", "/" or "@".
            englishDateTimeRules.add(new DateToken("(?:(?<!\\d)([0-9]{1,2})[\\-/])?(?<!(?i:\\d|rs|@\\s?|\\D/))(?i:(1[0-2]|0?[1-9]|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))" +
                    "(?:[\\-/]([0-9]{2,4})(?!(?i:\\d|\\s?days?|kb|/|@)))()()()()", 3));
            // Rule 4 reads an optional leading number, the month, then a second number and a time.
            // Its groups are first number, month, second number, hour, minute, seconds and am/pm.
            englishDateTimeRules.add(new DateToken("(?:([0-9]+)[\\-/])?(?<!\\D/|\\d)(?i:(1[0-2]|0?[1-9]|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))[\\-/]([0-9]+)(?i:\\s*|\\-|\\s*at\\s*|:)" +
                    "(\\d+):(\\d+)(?::(\\d+))?\\s*(?i:(pm|am))?", 4));
            // Rule 5 puts the month name first, and (?<!\S) requires the start of the text or
            // whitespace before it. A day follows, then a required year not followed by ":" or
            // "@", then an optional time.
            englishDateTimeRules.add(new DateToken("(?:(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|" + "Tue|wed|Thu|Fri|Sun|Sat)?,?\\s*)?\\s*(?<!\\S)(?i:(January|February|March|April|May|June|July|August|September|" + "October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))\\s*/?([0-9]+),?\\s*/?" + "(?:([0-9]{2,4})(?![:@]))(?:(?i:\\s*|\\-|\\s*at\\s*)(\\d+):(\\d+)(?::(\\d+))?\\s*(?i:hrs|(pm|am))?)?", 5));
            // Rule 6 reverses rule 1: groups 1 to 4 are hour, minute, seconds and am/pm, and
            // groups 5 to 7 are day, month and year.
            englishDateTimeRules.add(new DateToken("(?<!\\d)(\\d{1,2}):(\\d+)(?::(\\d+))?" + "\\s*(?i:hrs|(pm|am))?\\s*(?:on|\\()?" + "\\s*(?:(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)?,?" + "\\s*)?([0-9]+)(?i:th|,|st|nd)?[\\s/\\-]*(?i:(1[0-2]|0?[1-9]|January|February|March|April|May|June|July" + "|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))" + "['\\),/\\-]?\\s*(?:([0-9]{2,4})(?![:]))?", 6));
            // Rule 7 needs a weekday and reads a four-digit clock with no colon, split into a
            // [012][0-9] hour and a [0-5][0-9] minute. The empty group before the hour holds the
            // year position, and the two trailing empty groups pad the count to seven.
            englishDateTimeRules.add(new DateToken("(?:(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|" + "Tue|wed|Thu|Fri|Sun|Sat)[,]?\\s*)(\\d{1,2})\\s(?i:(January|February|March|April|May|June|July|August|September|" + "October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))\\s+()([012][0-9])([0-5][0-9])()()", 7));
            // Rule 8 is like rule 7, but with no weekday and with the month name written right
            // after the day, with no space.
            englishDateTimeRules.add(new DateToken("(\\d{1,2})(?i:(January|February|March|April|May|June|July|August|September|" + "October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))\\s+()([012][0-9])([0-5][0-9])()()", 8));
        }
        compilePatterns();
    }

    /**
     * Builds the six range tokens on first use. In most of them the minutes are optional, and
     * am/pm may follow either end of the range.
     */
    private static void loadEnglishRangeRules() {
        if (englishRangeRules == null || englishRangeRules.size() == 0) {
            englishRangeRules = new ArrayList<>();
            // Rule 1 requires minutes on both times. Its nine groups are start hour, minute and
            // am/pm, end hour, minute and am/pm, then month, day and optional year. The weekday
            // and month names here are not inside (?i:...), so they match only with the exact case
            // written.
            englishRangeRules.add(new DateToken("(\\d+):(\\d+)\\s*(?i:(pm|am))?\\s*\\-\\s*(\\d+):(\\d+)\\s*(?i:(pm|am))?(?:[,](?:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday))?(?:[,]\\s*(1[0-2]|0?[1-9]|jan|feb|" + "mar|apr|may|jun|jul|aug|sep|oct|nov|dec|January|February|March|April|May|June|July|August|September|October|November|December))" + "\\s*(\\d+)(?:[,]\\s*(\\d+))?", 1));
            // Rule 2 puts the date first, then a time range. Connector words such as "at",
            // "between", "@" or "from" may come before the range. The groups are day, month, year,
            // start hour, minute and am/pm, then end hour, minute and am/pm.
            englishRangeRules.add(new DateToken("(?i:(?:today|yestoday|tomorrow)\\s*[\\(]?)?(?i:Monday|Tuesday|Wednesday|" + "Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)?" + "\\s*[\\(]?(\\d+)(?i:st|nd|rd|th)?" + "[\\-\\s/]+(?i:(1[0-2]|0?[1-9]|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec|January|February|" + "March|April|May|June|July|August|September|October|November|December))" + "(?:(?:\\s+|[/\\-])(\\d+))?[\\)]?" + "(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|" + "Tue|wed|Thu|Fri|Sun|Sat)?\\s*(?i:at|\\sbetween\\s|@|from|quant|rc)?\\s*[\\(]?\\s*" + "(?<!\\d)(\\d+):?(\\d+)?\\s*(?i:(pm|am))?\\s*(?:\\-|to)\\s*(\\d+):?(\\d+)?" + "\\s*[)]?(?i:(pm|am))?[)]?", 2));
            // Rule 3 is a time range with an optional day word or weekday. For "9:30am to
            // 11:00pm", groups 1 and 2 are null, 3 to 5 are 9, 30 and am, and 6 to 8 are 11, 00
            // and pm. The lookarounds stop either hour from sitting inside a date written with
            // dashes, slashes or longer digit runs.
            englishRangeRules.add(new DateToken("(?i:(today|yestoday|tomorrow)|(Monday|Tuesday|Wednesday|" + "Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat))?\\s*(?i:at|\\sbetween\\s|(?<!\\s)@|from)?" + "\\s*[\\(]?(?<![\\-/\\d])(\\d{1,2}):?(\\d{1,2})?" + "\\s*(?i:(pm|am))?\\s*(?:\\-|to)\\s*(\\d{1,2})(?![\\-/\\d]):?(\\d{1,2})?" + "\\s*[)]?(?i:(pm|am))?[)]?", 3));
            // Rule 4 puts the time range first, then the day, the month name and an optional year.
            // Groups 1 to 6 are the times and 7 to 9 are the day, month and year.
            englishRangeRules.add(new DateToken("(\\d+):?(\\d+)?\\s*(?i:(pm|am))?\\s*(?:\\-|to)\\s*(\\d+):?(\\d+)?" + "\\s*(?i:(pm|am))?(?:\\s+on\\s+)?\\s*(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|Fri|Sun|Sat)?" + "[\\(]?([0-9]+)(?i:th|,|st|nd)?\\s*(?i:(January|February|March|April|May|June|July|August|September|October|November|December|" + "jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))" + "\\s*([0-9]{2,4})?[\\)]?", 4));
            // Rule 5 reads a month name, a day and an optional year, followed by a time range in
            // the same six-group form as rule 4.
            englishRangeRules.add(new DateToken("(?i:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|Mon|Tue|wed|Thu|" + "Fri|Sun|Sat)?[,]?(?i:(January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|" + "may|jun|jul|aug|sep|oct|nov|dec))" + "\\s*[.]?([0-9]+)(?i:th|,|st|nd)?\\s*[,]?\\s*([0-9]{2,4})?\\s*[,]?" + "\\s*(\\d+):?(\\d+)?\\s*(?i:(pm|am))?\\s*(?:\\-|to)" + "\\s*(\\d+):?(\\d+)?\\s*(?i:(pm|am))?", 5));
            // Rule 6 joins two day, month-name and optional-year dates with a dash. Its six groups
            // are the start day, month and year, then the end day, month and year.
            englishRangeRules.add(new DateToken("([0-9]+)(?i:th|,|st|nd)?\\s*(?i:(January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|" +
                    "aug|sep|oct|nov|dec))\\s*(\\d{2,4})?" + "\\s*[\\-]([0-9]+)(?i:th|,|st|nd)?\\s*(?i:(January|February|March|April|May|June|July|August|September|October|November|December|jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))\\s*" +
                    "(\\d{2,4})?\\s*", 6));
        }
        compilePatterns();
    }

    /**
     * Compiles only while compiledPatterns is null or empty, so later calls return at once. If
     * patternStrings is null or empty, it returns without allocating, leaving compiledPatterns
     * null for the next call to try again.
     */
    private static void compilePatterns() {
        if (compiledPatterns == null || compiledPatterns.length == 0) {
            if (patternStrings == null || patternStrings.isEmpty()) {
                return;
            }
            // The array is sized from the list at the first compile, so entries added to
            // patternStrings afterwards are never compiled.
            compiledPatterns = new Pattern[patternStrings.size()];
            for (int i = 0; i < patternStrings.size(); i++) {
                // Each compiled pattern keeps the position of its text; for example,
                // compiledPatterns[22] holds the first English range expression.
                Pattern pattern = Pattern.compile(patternStrings.get(i));
                compiledPatterns[i] = pattern;
            }
        }
    }
}
