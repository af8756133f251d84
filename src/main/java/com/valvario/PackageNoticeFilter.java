/*
 * Screens text messages about data allowances and plan usage, and cleans and checks the key-value
 * maps extracted from them, on top of BaseExtractor. The constructor hands BaseExtractor the
 * static pattern tables and size limits. checkInput rejects an item before extraction, and
 * normalize rewrites one literal phrase. refineMap edits the extracted map in place and returns
 * the same object. checkMapRules only reads the map and compares it against the original item to
 * return an error code. The class holds no instance state of its own, and the static pattern
 * tables are shared by every instance.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageNoticeFilter extends BaseExtractor {
    /**
     * Consumed only by escapeRegex. The backslash comes first so that backslashes added for later
     * characters are not escaped a second time.
     */
    private final static String[] REGEX_SPECIAL_CHARS = new String[]{"\\", "(", ")", "-", ".", "+", "/", "[", "]", "?", "*", "|"};
    /**
     * Regex sources passed to addDenoisePatterns. Many of them end in ".*$", so each matches from
     * its phrase to the end of the text.
     */
    private final static String[] prefixStrings_TrimKeyValue = {
            "费用明细为.*$", "建议您订购.*$","(?<!消费)\\([^\\(\\)效]{5,}?\\)","超出\\d+[Mm][Bb]?后.*",
            "(?<!\\d)[34]G/\\d+X", "(?<!\\d)[ ]\\d[ ](?!\\d|[MmGg]|分钟|小时|条)",
            "请回复对.*$", "回复指令.*$", "预存话费[\\d\\.]+元立即赠.*$",
            "更多流量使用情况.*$", "(?<!\\()参[加与].*$", "(?<!以上.{0,5}|点击)[即就]可.*$",
            "用完后.*$", "再消费[\\d\\.]+元", "了解.*$",
            "关注.*$", "恭喜.*$", "发短信.{0,10}?到.*$",
            "点击.*?(?=(?:★|截[止至]|$))", "详细(?!如下).*$", "详情(?!\\]|如下).*$", "请发.*$", "您可.*$",
            "[充存]\\d+元得.*$","不足\\d+元按.*", "推荐.*$", "编辑.*$",
            "超出流量按约定资费标准收取.*$", "未达赠送.*", "(?<!其中)[2345]G/[2345]G(?:/[2345]G)?",
            "查询(?![的时\\]]).*$", "更多.*$", "一,.*$", "建议.*$","(?:http|\\.cn|\\.com).*?(?=(?:★|截[止至]|$))", "请回序号.*","欢迎.*$","登[陆录].*$","将按.*$","是您.*$","当您.*$","只要.*$","推出.*$",
            "剩余.{0,2}如下[^剩余]*","回复.*$","超出.{0,4}部分.*$","更便捷.*$","谢谢.*$","以下序号.*$",
            "生效提醒.*$","每月\\d+元.*","(?<!\\d)[ ]+(?!\\d)",
            "(?<!本机|上网流量包|国内流量)(?:时长(?=\\(\\d+\\)[\\d\\.]+(?:[mMkKgG][bB]?|兆)))?\\((?!用户号码|剩余)[^\\(\\)]+\\)(?!客户)",
            "送\\d+[Mm][Bb]?.{0,5}流量\\+\\d+分钟.*","超出后按照.*$",
            "扣满[\\d\\.]+元后.*$","订购后.*$","当费用达到.*$","若您.*$","成功激活.*$","即将开通.*$","更多流量使用情况.*$","(?:充值|使用)满.*$",
            "只需.*$","就有.*$","如您在.*$","即日起.*$","凭.*$","回馈.*$","就有.*$","(?<!\\()[让如]您.*$","若达.*$","为您.*$","\\d+元=.*",
            "资费介绍如下.*", "资费介绍如下.*", "诚邀您.*",
            "本月仅剩余?\\d+天","具体以.*?为准[^剩用]*$","收到.*$","最高.*$",
            "管家提醒.*$",
            "(?<!^)[#\\*].{4}[#\\*].*$",
            "(?:今天|现在|[当本下次]月)(?:订购|申请|开通|办理)(?!的).*$",
            "买手机.*$", "更划算.*$","[^\\.,;:!]+封顶","以上内容不包含.*$","若有.*$","[^\\.,;:!]*将于[^\\.,;:!]+下线.*$","使用至.*$","日前.*$","套餐外流量计费达\\d+元后[^\\.,;:!]*","如果.*$","购机优惠.*$",
            "\\[\\d+元优惠\\].*$","不足\\d.*?的将.*$","为节省您.*$","发送[^\\.,;:!\\]]{2,8}[到至].*$","[可请]发送.*$","没有(?:订购|办理)[^\\.,;:!\\]]+","参考值.*$",
            "按您目前.*$","本次信息仅供参考.*$","以上信息.*$","月底流量不够用.*?即可(?:[订定]购|办理|开通)",
            "突然要用大流量.*$","为防止流量异常导致您的损失.*$","您将享受流量安心服务.*$","发福利啦.*$",
            "当[^,;\\.!月:]+?(?:达到?|大于).*?时.*(?:表示|升[档级]).*?(?=;|$)","如[^,;:]*?,?则.*?",
            "年包来袭.*","统计时间延迟[^\\.,;!]+",
            "流量.{1,2}超.{1,2}发送?[A-Za-z0-9]+[到至].*$","[0-9]+元享[0-9]+GB.*?流量","办理[^,\\.;:]*回复.*$",
            "[^,;\\.!月:]达.*?时将.*$","★欢度.*?★","夏日清凉必备.*$","会员享.*$","限时优惠,首月.*$","★全网低价.*$",
            "首次注册次月还送[0-9MmGgBbKk]+流量","[0-9]元[0-9]+GB,流量应急","[2-5]G时代选移动"
    };

    /**
     * Regex sources passed to addKeywordPatterns; several are anchored with "^" to the start of
     * the item.
     */
    private final static String[] prefixStrings_SkipKeyValue =
            {
                    "套餐(?!流量).{0,2}提醒", "已成功办理.*套餐", "已经受理成功", "已申请.*套餐", "车险", "司机",
                    "您.{0,2}办理的.{0,2}套餐","订购提醒","已开通(?!业务查询)",
                    "成功开通","(?:订购|申请的|定制|办理).*已经?(?:生效|受理)",
                    "如需兑换请在\\d+分钟内直接回复",
                    "您将开通","已成功办理","听到的彩铃",
                    "^.{0,8}月租费\\d+元.{0,3}[,，]包?含","申请的.{0,13}已办理成功",
                    "剩余[\\d\\.]+(?:[MmKkGg][Bb]?)(?:[\\d\\.]+[MmKkGg][Bb]?)?[,\\. ]*其中(?!国内数据流量).*?流量[ ]*[\\d\\.]+(?:[MmKkGg][Bb]?)",
                    "还有\\d+元话费红包未使用",
                    "将于[\\d年月日\\:\\- ]+生效",
                    "已于[\\d年月日\\:\\- ]+取消",
                    "成功订购\\d+元加油包",
                    "^{0,20}成功扣费细项如下","^.{0,12}正在订购","^移动流量大升级,买一赠一","感谢您使用[^,:;]+套餐","还不如","近.个?月平均使用",
                    "(?:正在|将)(?:订购|申请|开通|办理|定制)","全新升级","套餐费","回复[^\\.,;:!]+即可办理","月租",
                    "(?:^|[;\\.,:!])[^\\.,;:!流量]+(?:情况|使用量)如下","升级后","接听免费","办理(?:地点|方式)","使用[^,;:!\\.]*以上.*?[即就]可","推送",
                    "已成功充值","(?:[日时]起|次月|当月|立即|当日|自动|默认|\\d日|\\d月)生效","(?:办理|开通|订购|申请|定制)了","话费(?:信息)?(?:定期)?提醒","点播了",
                    "获得[^,:;]+优惠资格","^鉴权码","^\\[套餐小?管家\\]","已成功定制\\d+元包.*?包月信息费"
            };

    private final static String[] prefixStrings_BlockHeadKeyValue = {"^955"};

    /**
     * Matches an item that starts with a bracketed traffic-alert tag (optionally WLAN-prefixed,
     * case-insensitive) or with "流量提醒:". checkInput uses it as an early accept, and checkMapRules
     * uses it to skip the basic traffic-field check.
     */
    private static final Pattern prefixStrings_BlockUndos_KeyValue = RuleRegistry.compile("^(?:\\[(?:(?i)WLAN)?流量(?:超[量套])?提醒\\]|流量提醒:)");

    private static final String[] menuNames = {"账单提醒", "余额提醒", "套餐消费提醒"};

    /**
     * Registers the three pattern tables and the menu names with the base class. Sets key length
     * bounds of 1 to 20, a minimum value length of 1 and an item count limit of 20.
     */
    public PackageNoticeFilter(RuleGroup ruleConfig) {
        super(ruleConfig);
        super.addDenoisePatterns(prefixStrings_TrimKeyValue);
        super.addKeywordPatterns(prefixStrings_SkipKeyValue);
        super.addBlockPatterns(prefixStrings_BlockHeadKeyValue);
        super.addMenuNames(menuNames);
        super.setMinKeyLength(1);
        super.setMaxKeyLength(20);
        super.setMinValueLength(1);
        super.setMaxItemCount(20);
    }


    @Override
    public ErrorResult checkInput(String phoneNumber, String item) {
        // An item carrying the traffic-alert header is accepted at once, without the count check
        // below.
        Matcher matcher = prefixStrings_BlockUndos_KeyValue.matcher(item);
        if (matcher.find()) return ResultCode.NORMAL;

        // Each find adds groupCount(), which is 1 for this one-group pattern, so the loop really
        // counts matches. For example, "剩余100分钟,50条" finds "100分钟" then "50条", count reaches 2,
        // and the item is NOT_IN_CATEGORY; a single such amount passes.
        matcher = Pattern.compile("(\\d+(?:分钟|条|小时))").matcher(item);
        int count = 0;
        while (matcher.find()) {
            count += matcher.groupCount();
            if (count > 1)
                break;
        }
        if (count > 1)
            return ResultCode.NOT_IN_CATEGORY;

        return ResultCode.NORMAL;
    }

    @Override
    public String normalize(String phoneNumber, String item) {
        // The pattern has no regex metacharacters, so this acts as a plain substring swap.
        // "2,3,4G,剩余500MB" becomes "2/3/4G剩余500MB", which joins the network list to the following
        // key.
        return item.replaceAll("2,3,4G,剩余", "2/3/4G剩余");
    }

    // 清理并规整提取出的键值对
    @Override
    public LinkedHashMap<String, String> refineMap(LinkedHashMap<String, String> rstMap, String item) {
        // An empty map is returned as is, skipping all cleanup.
        if (rstMap.size() == 0)
            return rstMap;
        Iterator<Map.Entry<String, String>> iterator = rstMap.entrySet().iterator();
        Map.Entry<String, String> entry;
        String key;
        String value;
        // keyArray keeps the original keys of surviving entries, in map order. The later passes
        // use it even after they have removed keys from the map.
        ArrayList<String> keyArray = new ArrayList<String>();
        ArrayList<String> valueArray = new ArrayList<String>();
        boolean hasBracket = false;
        while (iterator.hasNext()) {
            entry = iterator.next();
            key = entry.getKey();
            value = entry.getValue();

            // A bare network-generation value such as "3G" is only kept when the key ends with
            // "剩余" or "已使用".
            if ((value.equals("2G") || value.equals("3G") || value.equals("4G")) && !(key.endsWith("剩余") || key.endsWith("已使用"))) {
                iterator.remove();
                continue;
            } else {
                if (key.startsWith("客户")) {
                    iterator.remove();
                    continue;
                } else {
                    if ("套餐名称".equals(key.trim())) {
                        // A plan-name value that contains "如下" or "情况" is dropped as a heading
                        // rather than a name.
                        if (Pattern.compile("(?:如下|情况)").matcher(value).find()) {
                            iterator.remove();
                            continue;
                        }
                        // Only a doubled "套餐套餐" suffix is cut, and only once. For example,
                        // "畅享套餐套餐" becomes "畅享套餐".
                        if (Pattern.compile("套餐套餐$").matcher(value.trim()).find()) {
                            value = value.replaceAll("套餐\\s*$", "");
                            entry.setValue(value);
                        }
                        if (Pattern.compile("^[\\u4e00-\\u9fa5]{2}类").matcher(value).find()) {
                            value = value.replaceAll("^[\\u4e00-\\u9fa5]{2}类", "");
                            entry.setValue(value);
                        }
                    }
                    // This updates the entry but not the local value. The same trailing-bracket
                    // check repeats below on the unchanged value, and its result is what keyArray
                    // sees.
                    if (Pattern.compile("^[^\\(（]+[\\)）]$").matcher(value).find()) {
                        entry.setValue(value.replaceAll("\\)$", ""));
                    }
                    if (Pattern.compile("[_-]$").matcher(value).find()) {
                        value = value.replaceAll("[_-]$", "");
                        entry.setValue(value);
                    }
                    // Strips a leading list number such as "(1)", "2、" or "3,". For example,
                    // "2、流量包" becomes "流量包".
                    if (Pattern.compile("^[\\(（]?\\d{1,2}[\\)）、,]").matcher(value).find()) {
                        value = value.replaceAll("^[\\(（]?\\d{1,2}[\\)）、,]", "");
                        entry.setValue(value);
                    }
                    // Drops a trailing dot from a number, e.g. "1.5." becomes "1.5". A single
                    // digit followed by a dot does not match, because at least two characters must
                    // precede it.
                    if (Pattern.compile("^\\d[\\d\\.]+\\.$").matcher(value).find()) {
                        value = value.replaceAll("\\.$", "");
                        entry.setValue(value);
                    }
                    if (Pattern.compile("^[^\\(（]+[\\)）]$").matcher(value).find()) {
                        value = value.replaceAll("[\\)）]$", "");
                        entry.setValue(value);
                    }
                    // A plan-name entry that is last in the map has no following amount, so it is
                    // removed.
                    if (!iterator.hasNext() && entry.getKey().trim().equals("套餐名称")) {
                        iterator.remove();
                        continue;
                    }
                    if (Pattern.compile("^\\.").matcher(value).find()) {
                        iterator.remove();
                        continue;
                    }
                    // A value that is only a list marker, such as "3、", carries no data and is
                    // removed.
                    if (Pattern.compile("^\\d[\\.、。,\\)]$").matcher(value).find()) {
                        iterator.remove();
                        continue;
                    }
                }
            }
            keyArray.add(key);
            valueArray.add(value);

            // hasBracket decides whether the bracket-stripping pass at the end runs at all.
            if (!hasBracket) {
                if (Pattern.compile("[\\[\\]]").matcher(key).find()) {
                    hasBracket = true;
                }
            }
        }
        // 字段名中,有包含关系,删去短的字段名,例如,<<本月流量本月流量>
        String fieldName;
        // Each key is compared only with the key right after it. If the pair is "本月剩余流量" then
        // "剩余流量", the second is removed from the map but stays in keyArray.
        for (int i = 0; i < keyArray.size() - 1; i++) {
            fieldName = keyArray.get(i);
            if (fieldName.endsWith(keyArray.get(i + 1))) {
                rstMap.remove(keyArray.get(i + 1));
            }
        }
        int size;
        // 去掉末尾字段名为 "截止时间" 或 "套餐名称" 的字段
        for (int i = keyArray.size() - 1; i >= 0; i--) {
            if (keyArray.get(i).trim().equals("截止时间") || keyArray.get(i).trim().equals("套餐名称"))
                rstMap.remove(keyArray.get(i));
            else
                break;
        }

        // 字段名为 截止时间 的多个字段中, 只保留值最长的
        String timePostFix = "截止时间";
        String endTimeFieldValue = "";
        size = 0;
        // 统计字段数量
        while (rstMap.containsKey(timePostFix)) {
            size++;
            if (endTimeFieldValue.length() < rstMap.get(timePostFix).length())
                endTimeFieldValue = rstMap.get(timePostFix);
            timePostFix += " ";
        }
        timePostFix = "截止时间";
        // Only values shorter than the longest are removed, so equally long ones all stay. For
        // example, "31日" and "10月31日" leave only "10月31日".
        for (int i = 0; i < size; i++) {
            if (rstMap.get(timePostFix).length() < endTimeFieldValue.length())
                rstMap.remove(timePostFix);
            timePostFix += " ";
        }

        // 字段名以 [数值单位] 开头时, 清空结果
        Pattern firstKeyPattern = Pattern.compile("^\\[[\\d\\.]+(?:(?i)MGP(?!RS)|[mMkKgG][bB]?|兆(?:字节)?|%|T|元|分钟?|小时|秒|条|个(?!月)(?:T|M)?)\\]");
        // A key such as "[500MB]流量" means a number was taken as the key, and the whole result is
        // discarded. The check runs over every key collected in the first pass, including keys
        // removed since.
        for (String fieldurl : keyArray) {
            if (firstKeyPattern.matcher(fieldurl).find()) {
                rstMap.clear();
                break;
            }
        }

        // 如果包含方括号，需要去掉方括号
        if (hasBracket && rstMap.size() > 0) {
            // Each renamed entry is removed and put again, so it moves to the end of the
            // LinkedHashMap in keyArray order. If the stripped key equals an existing key, put
            // overwrites that entry's value. Keys already removed from the map are skipped through
            // the null value.
            for (int i = 0; i < keyArray.size(); i++) {
                String k = keyArray.get(i);
                if (k == null) {
                    continue;
                }
                String v = rstMap.get(k);
                if (v == null) {
                    continue;
                }

                k = k.replaceAll("[\\[\\]]", "");
                if (k == null || "".equals(k)) {
                    continue;
                }

                rstMap.remove(keyArray.get(i));
                rstMap.put(k, v);
            }
        }
        return rstMap;
    }

    @Override
    public ErrorResult checkMapRules(LinkedHashMap<String, String> rstMap, String item) {
        ArrayList<String> keyArray = new ArrayList<String>();
        ArrayList<String> valArray = new ArrayList<String>();

        for (Map.Entry<String, String> entry : rstMap.entrySet()) {
            // An empty key is reported as REPEATED_KEY, and a key naming a monthly plan fee as
            // INVALID_KEY. Both checks stop at the first offending entry.
            if ("".equals(entry.getKey()))
                return ParseErrorCode.REPEATED_KEY;

            if (Pattern.compile("套餐月?费").matcher(entry.getKey().trim()).find())
                return ParseErrorCode.INVALID_KEY;

            keyArray.add(entry.getKey());
            valArray.add(entry.getValue());
        }

        // 检查已经分段的地方
        ArrayList<String> allKeyvals = new ArrayList<>();
        // Bracketed segments are cut from values so that they match the item text, which has its
        // brackets stripped below.
        for (String val : valArray) {

            // 忽略括号内部的分隔情况
            allKeyvals.add(val.replaceAll("\\[[^\\[]+?\\]", ""));
        }
        ArrayList<String> kvs = new ArrayList<>();
        for (String s : keyArray) {
            // Keys that themselves contain an amount with a unit also count as consumed text.
            if (Pattern.compile("[\\d\\.]+\\s*(?:[GgMmKk][Bb]?|兆|%|条|分钟|小时|元)(?!/)").matcher(s).find()) {
                kvs.add(s.replaceAll("\\[[^\\[]+?\\]", "").trim());
            }
        }
        allKeyvals.addAll(kvs);
        Collections.sort(allKeyvals, new PackageNoticeLengthComparator(this));

        // 去除方括号内部内容
        String temp = item.replaceAll("(?:\\[.+?\\]|\\[[^\\]]+$)", "");
        // 去除小括号内部内容
        Pattern patterExp = Pattern.compile("\\([^\\(]+\\)");
        // Loops because one pass only removes parentheses with no "(" inside. "(a(b)c)" becomes
        // "(ac)", then "".
        while (patterExp.matcher(temp).find())
            temp = temp.replaceAll("\\([^\\(]+\\)", "");

        // Each value or amount-bearing key removes its first literal occurrence. For example, item
        // "剩余流量1.5GB(含赠送)" with value "1.5GB" leaves "剩余流量", which has no amount left, so the
        // check passes.
        for (String kv : allKeyvals)
            temp = temp.replaceFirst(escapeRegex(kv), "");

        temp = temp.replaceAll("[2-5]G", "");
        // Any amount with a unit still left in the text means the extraction missed a field.
        if (Pattern.compile("[\\d\\.]+\\s*(?:[GgMmKk][Bb]?|兆|条|分钟|小时|元)(?!/)").matcher(temp).find())
            return ParseErrorCode.INCOMPLETE_EXTRACT;

        // 检查最基本的字段
        boolean firstKey = prefixStrings_BlockUndos_KeyValue.matcher(item).find();

        if (!firstKey) {
            // Without the alert header, at least one value must hold a data amount, a percentage
            // or "流量已用完"-style wording. That value must not sit under "流量总量" (compared untrimmed)
            // or the plan-name key.
            Pattern basicFieldPattern = Pattern.compile("(?:[\\d\\.]+\\s*(?:[GgMmKk][Bb]?|兆|%)|流量已经?使?用[完尽])");
            boolean basicObtain = false;
            for (Map.Entry<String, String> entry : rstMap.entrySet()) {
                if (basicFieldPattern.matcher(entry.getValue()).find()
                        && !entry.getKey().equals("流量总量")
                        && !(entry.getKey().trim().equals("套餐名称"))) {
                    basicObtain = true;
                    break;
                }
            }
            if (!basicObtain)
                return ParseErrorCode.NO_TRAFFIC_FIELD;
        }

        //  异常字段值处理
        if (!keyArray.isEmpty() && keyArray.get(0).equals("使用情况"))
            return ParseErrorCode.INVALID_KEY;

        // 相邻的字段名组 (1 个或 2 个字段) 重复出现
        for (int groupSize = 1; groupSize <= 2; groupSize++) {
            // The keys are trimmed and joined with "X", so "截止时间" and "截止时间 " compare equal here.
            // With groupSize 1, two equal adjacent keys fail unless they contain "提示". With
            // groupSize 2, only the repeated pair "已使用","剩余","已使用","剩余" fails.
            for (int start = 0; start <= keyArray.size() - groupSize * 2; start++) {
                String firstGroup = "";
                String secondGroup = "";
                for (int j = 0; j < groupSize; j++) {
                    firstGroup = firstGroup + keyArray.get(start + j).trim() + "X";
                    secondGroup = secondGroup + keyArray.get(groupSize + start + j).trim() + "X";
                }
                if (groupSize > 1 && firstGroup.equals(secondGroup) && "已使用X剩余X".equals(firstGroup))
                    return ParseErrorCode.REPEATED_KEY;
                if (groupSize == 1 && firstGroup.equals(secondGroup) && !firstGroup.contains("提示"))
                    return ParseErrorCode.REPEATED_KEY;
            }
        }

        // 长度不小于 8 的字段名重复出现
        Map<String, Integer> keyCounts = new HashMap<>();
        // Only trimmed keys of 8 or more characters are counted. The second occurrence of one
        // returns KEY_LENGTH_EXCEEDED at once.
        for (String k : keyArray) {
            String trimmedKey = k.trim();
            if (trimmedKey.length() < 8)
                continue;
            if (!keyCounts.containsKey(trimmedKey))
                keyCounts.put(trimmedKey, 0);
            keyCounts.put(trimmedKey, keyCounts.get(trimmedKey) + 1);
            if (keyCounts.get(trimmedKey) > 1)
                return ParseErrorCode.KEY_LENGTH_EXCEEDED;
        }

        return ResultCode.NORMAL;
    }

    /**
     * Escapes only the characters listed in REGEX_SPECIAL_CHARS, as a plain replace, so the result
     * can be passed to replaceFirst. For example, "1.5GB" becomes "1\.5GB".
     */
    private static String escapeRegex(String s) {
        for (int i = 0; i < REGEX_SPECIAL_CHARS.length; i++) {
            String tmpString = "\\" + REGEX_SPECIAL_CHARS[i];
            s = s.replace(REGEX_SPECIAL_CHARS[i], tmpString);
        }

        return s;
    }

    @Override
    public String restoreText(String phoneNumber, String item) {
        // Returns the item unchanged; this class does no restoring.
        return item;
    }
}
