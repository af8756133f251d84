/*
 * Decides whether an SMS text is a balance notice and tidies the fields extracted from it.
 * checkInput rejects any text hitting an excluded category, then needs an amount plus either a
 * balance phrase or a balance keyword just before the first amount. restoreText rewrites the text
 * through ordered regex replacements, and refineMap prunes duplicate end-time and implausible name
 * entries. checkMapRules reports the result incomplete when a numeric quantity survives after
 * every extracted value is removed.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 余额类短信解析
 */
public class BalanceNoticeParser extends BaseExtractor {

    /**
     * Matches a number followed by 元 (unless 套餐 follows), or a bare number right after 余额, 结余 or
     * 剩余话费 with optional 为, 是, colon and space, unless 套餐, 分 or 条 follows; the lookbehind has
     * bounded length, which Java requires.
     */
    private static final Pattern AMOUNT_PATTERN = Pattern.compile(
            "(?:[\\d.]+\\s?元(?!套餐))|"
                    + "(?:(?<=(?:余额|结余|剩余话费)为?是?:?\\s?)[\\d.]+(?!套餐|分|条))");
    private static final Pattern DEDUCTION_PATTERN = Pattern.compile(
            "(?:扣除|扣缴)您?已产生的消费\\([\\d.]+元\\)后,您(?:当前|的|剩余)+(?:余额|结余|话费)[\\d.]+元");
    /**
     * The alternatives starting with ^ only hit at the very start of the text, so a leading tag
     * such as [余额查询] must still be present when this runs.
     */
    private static final Pattern BALANCE_PATTERN = Pattern
            .compile("您的余额是:现金预存款[\\d.]+元|^余额提醒:|^\\[余额查询\\]|[账帐]户余额[\\d.+\\-]+元.*实时话费[\\d.]+元");
    /**
     * Used with matches(), so the whole value must fit one alternative: a star plus Chinese
     * characters, one to six stars, or one or two Chinese characters followed by one or two stars,
     * as in 张*.
     */
    private static final Pattern MASKED_NAME_PATTERN = Pattern
            .compile("(\\*[\\u4E00-\\u9FA5]+)|(\\*{1,6})|([\\u4E00-\\u9FA5]{1,2}\\*{1,2})");
    private static final Pattern ORG_NAME_PATTERN = Pattern.compile(
            "[\\u4E00-\\u9FA5]+(?:经营部|营业部|公司|商户|集团|司|局|所|院|街道|银行)");
    /**
     * The leading .* with matches() accepts any value ending in one of the listed words.
     */
    private static final Pattern HONORIFIC_PATTERN = Pattern
            .compile(".*(卓玛|央吉|拉姆|本玛|尼玛|泽仁|志玛|曲措|降措|达哇)");
    private static final Pattern CHINESE_TEXT_PATTERN = Pattern.compile("[\\u4E00-\\u9FFF]+");

    /**
     * Backslash must stay first. escapeRegex escapes in array order, and escaping it later
     * would double the backslashes already added for the other characters.
     */
    private static final String[] REGEX_SPECIAL_CHARS = new String[]{
            "\\", "(", ")", "-", ".", "+", "/", "[", "]", "?", "*", "|"
    };

    /**
     * Searched backwards from the first amount in checkInput.
     */
    private static final String[] BALANCE_KEYWORDS = {"余额", "结余", "剩余话费", "实时话费"};

    /**
     * 预处理消除文本中一些字符
     */
    private static final String[][] TEXT_REPLACEMENTS = {
            {"\n", "<  long gap  >"},
            {"帐", "账"},
            {"(\\d+)\\s(元|RMB|rmb)", "$1$2"},
            {"尊敬的(?:中国|全球通|移动|联通|电信|网通|铁通|天翼|沃|[预后月年]付费?|预[充缴交]|套餐|包[月年]|数据|流量|流量包)+客户",
                    "尊敬的客户"}, // 去掉对服务形容词的修饰词
            {"(手机)?(编辑|发送)短信\"(查询)?余额\"到\\d+", " "},
            {"客户端", " "},
            {"[至到]100[0-9]{2,}", " "},
            {"[至到]106[0-9]{2,}", " "},
            {"[a-zA-Z0-9]+[.:]?(查询余额|交费优惠查询|查询(当前)?话费|充值缴费)", " "},
            {"到您?家", " "},
            {"\\d+积分([赢换]取?|兑换)\\d+[GgMmKk]?[Bb]?(ytes?)?流量", " "},
            {"即日起至[年月日\\-0-9]+,(通过|发送|开通|订阅|编辑)", " "},
            {"请回复?序号.*", " "},
            {"回复[0-9A-Za-z\\s\\u4E00-\\u9FA5\n]", " "}
    };

    /**
     * A find() of any entry anywhere in the raw input makes checkInput return NOT_IN_CATEGORY, so
     * entry order does not change the outcome.
     */
    private static final String[] CATEGORY_PATTERNS = {
            "(还款|交易|转入人民币|证券|转账|收款人|银行提醒|信用联?社|农信|商行|农行|贷款|工行|销户|货款|(?<!预)[存取]款)", // 金融
            "(航班号|座位号|机票|登机|值机|安检)", // 航班
            "(请|建议)您?(于本?月底之?前)(及时|按时|尽快)([交缴续]费|续[交存缴]话费|预[存交缴]话费|充值|[交缴]纳话费)",
            "(如已交费请忽略|未交通信费|应交通信费|话费已用完|已被限制主叫通话|尚未完全缴清账单|如您已[缴交续]费|即将被停机|最长为您保留\\d+天被叫)", // 停机提醒的类型
            "([缴交]费(通知|提醒)|([缴交]费|流量)+(通知|提醒)|低余额提醒|手机账单)", // 停机提醒的类型
            "(成功[缴交]费|已欠费|共消费话费|已消费|个人消费|实际消费|群组消费|话费账单|应交话费|固定费|语音通信费|增值业务费|累计消费|实际应缴|通话费(\\((主叫|被叫)\\))?):?共?(合计)?为?:?\\s?\\d", // 话费
            "(为您代充值的号码)为?是?:?1[0-9]{10}", "(可用家庭账户余额[缴交续]费)",
            "(沃支付|支付宝)", "(电费服务.*电量|电力|电费|供电)", "(尚需缴费)", "(积分账单|积分信息|积分兑换)",
            "([基积]金)", "([账帐]户信息.+?费用信息)", "(转移至)", "(服务提醒)", "(计费周期)", "(车牌)",
            "((?:水|燃气)费|\\[.{1,5}燃气\\])", "(快递|外卖|邮政)", "(\\[(?:.+[贷报]|广电网络)\\])",
            "(\\[百度.*\\]|糯米商户|阿里云)", "(天然气)", "(盛传网|稽核厅|艺龙|亿美软通)", "(发件人:9)",
            "(退费)", "(电子券|发票)", "(成功充值)", "(市民卡)", "(VIP卡)", "(文档传阅)",
            "(退税款|市场管理收[费款])", "互学通"
    };

    /**
     * Shared by all instances but filled by the instance method compilePatterns; entries are null
     * until the first parser is constructed, and each later constructor recompiles them.
     */
    private static final Pattern[] compiledCategoryPatterns = new Pattern[CATEGORY_PATTERNS.length];

    /**
     * 编译正则表达式
     */
    private void compilePatterns() {
        for (int i = 0; i < CATEGORY_PATTERNS.length; i++) {
            compiledCategoryPatterns[i] = Pattern.compile(CATEGORY_PATTERNS[i]);
        }
    }

    /**
     * 噪声短语：包含一些营销内容，通常出现在关键内容的后面
     */
    private static final String[] NOISE_PATTERNS = {
            "具体[^,\\.:;!]+为准(?!.{0,20}数据流量为).*$",
            "提前.*$",
            "热点优惠.*$",
            "[大小]于\\d+元?即可.*$",
            "[可请](?:多?获|连续|升级为|领取|预存|设置|发送|直拨|办理|查询更多|拨|购|使用).*$",
            "不包括[^,\\.:;!]+",
            "[^,\\.:;!]*不仅[^,\\.:;!]+,?更[^,\\.:;!]+",
            "点击.*$",
            "下载.*$",
            "登[陆录].*$",
            "安装.*$",
            "特提醒.*$",
            "[^,\\.:;!]*专享优惠.*$",
            "供参考.*$", "即日起.*$",
            "为您推出.*$",
            "如需.*$", "还可以.*$",
            "\\[(?:限免|\\d+月机惠|[缴交]费优惠|年末大回馈|优惠提醒).*$",
            "随时随地.*$",
            "[^\\.!;:]+办理请.*$",
            "邀请.*$",
            "(?:查询|直接)回复.*$",
            "小技巧.*$",
            "拨打\\d.*$", "交话费享.*$", "编辑.*$", "以免停机.*$", "小程序.*$", "即可.*$",
            "回复(?:以下)?(?:数字|:|代码).*$", "体验.*$",
            "领取.*$",
            "再赠.*$",
            "小贴士.*$",
            "特惠.*$",
            "购机.*$",
            "[^,\\.:;!]*您可参与.*$",
            "您亦可.*$",
            "便捷服务.*$",
            "敬请.*$",
            "可以通过.*$",
            "官网充值.*$",
            "至\\d{1,2}月\\d{1,2}日前[您你]可以?参[与加].*$",
            "为保障您的正常通信,请及时.*$",
            "微信搜索.*$",
            "关注\"[^\"]+\"微信公众号.*$",
            "现推出.*$",
            "有机会得.*$",
            "抽\\d+元话费券.*$",
            "(?:回复?|发送?)[^\\.,;:!]+.?(?:查看|开通|订购|办理|领取|兑换).*$",
            "(?<!^)\\s*\\[温馨提[示醒](?!\\]).*$",
            "感谢您的使用!\\[省钱.*$",
            "手.{0,1}厅[缴交]费满\\d+元送\\d+M.*$", "充值每笔加赠[0-9]+%,最高送.*$",
            "只需\\d+元", "为您提供.*?热线服务", "手机欠费后宽带可延长使用\\d+元",
            "请戳.*$"
    };

    /**
     * Noise phrases, mostly cutting from a marketing cue to the end of the text, go to the base
     * class, and category patterns are compiled before checkInput can use them.
     */
    public BalanceNoticeParser(RuleGroup ruleConfig) {
        super(ruleConfig);
        this.setMinItemCount2(1);
        this.setMinItemCount2(1);
        this.setMinValueLength(1);
        addDenoisePatterns(NOISE_PATTERNS);
        compilePatterns();
    }

    @Override
    public ErrorResult checkInput(String sender, String input) {
        // Exclusion runs first on the raw text, so a message holding both a balance and a word
        // such as 转账 is rejected.
        if (matchesExcludedCategory(input)) {
            return ResultCode.NOT_IN_CATEGORY;
        }
        // The lazy .*? strips only the first leading [..] tag, up to its first closing bracket.
        String stripped = input.replaceAll("^\\[.*?\\]", "");
        Matcher amountMatcher = AMOUNT_PATTERN.matcher(stripped);
        // Only the first amount found decides the outcome.
        if (amountMatcher.find()) {
            boolean hasIndirectBalance = false;
            // 这两个模式作用于未去掉开头 [..] 的原文
            if (DEDUCTION_PATTERN.matcher(input).find() ||
                    BALANCE_PATTERN.matcher(input).find()) {
                hasIndirectBalance = true;
            } else {
                // amountIndex is one past the match start, so a keyword must start at most 6
                // characters before it. For 余额为:12.5元 the match starts at 4, amountIndex is 5, 余额
                // is at 0, and 5 - 0 = 5 passes.
                int amountIndex = amountMatcher.start() + 1;
                String preAmount = stripped.substring(0, amountIndex);
                for (String kw : BALANCE_KEYWORDS) {
                    int keywordPos = preAmount.lastIndexOf(kw);
                    if (keywordPos >= 0 && (amountIndex - keywordPos) <= 6) {
                        hasIndirectBalance = true;
                        break;
                    }
                }
            }
            return hasIndirectBalance ? ResultCode.NORMAL : ResultCode.NOT_IN_CATEGORY;
        } else {
            return ResultCode.MISSING_REQUIRED_VALUE;
        }
    }

    /**
     * 文本命中任一排除类别时返回true
     */
    private boolean matchesExcludedCategory(String input) {
        for (Pattern pattern : compiledCategoryPatterns) {
            Matcher matcher = pattern.matcher(input);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys are unique, so several 截止时间 keys differ only in surrounding whitespace, which trim()
     * ignores. At the second such key it removes the last of the two whose value is 当前 or 目前; if
     * neither is, index stays null and nothing is removed. Breaking right after remove stops the
     * key iterator from advancing over a changed map.
     */
    private void removeDuplicateEndTime(LinkedHashMap<String, String> result) {
        int count = 0;
        String index = null;
        for (String k : result.keySet()) {
            if (k.trim().equals("截止时间")) {
                count++;
                String value = result.get(k);
                // 当前:截止时间;目前:截止时间
                if (value.equals("当前") || value.equals("目前")) {
                    index = k;
                }
                if (count == 2) {
                    result.remove(index);
                    break;
                }
            }
        }
    }

    /**
     * 清除不符合规则的客户、姓名项
     *
     * @param result 解析结果
     */
    private void removeInvalidEntries(LinkedHashMap<String, String> result) {
        // Iterator.remove deletes the current entry without breaking the iteration; values are not
        // trimmed before checking.
        Iterator<Map.Entry<String, String>> iterator = result.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equals("客户") || key.equals("姓名")) {
                if (!isValidName(value)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public LinkedHashMap<String, String> refineMap(LinkedHashMap<String, String> result,
                                                   String text) {
        // Both steps change the given map in place, and that same map is returned.
        removeDuplicateEndTime(result);
        removeInvalidEntries(result);
        return result;
    }

    /**
     * 文字预处理
     *
     * @param text    原始字符串
     * @return 处理后的字符串
     */
    @Override
    public String restoreText(String sender, String text) {
        // Rules apply in array order, so each sees the previous output. Newlines become a marker
        // first, so later rules ending in .* reach to the end of the whole text; the third rule
        // turns 50 元 into 50元.
        for (String[] replacement : TEXT_REPLACEMENTS) {
            text = text.replaceAll(replacement[0], replacement[1]);
        }
        return text;
    }

    /**
     * 校验解析出的结果是否符合映射规则
     */
    @Override
    public ErrorResult checkMapRules(LinkedHashMap<String, String> result, String text) {
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : result.entrySet()) {
            String v = entry.getValue();
            keys.add(entry.getKey());
            values.add(v);
        }
        // hasValidKey stays true when every key contains one of the four words; an empty map skips
        // the loop and also yields INCOMPLETE_VALUE.
        boolean hasValidKey = true;
        // 所有键都是截止时间、月份、积分或兑换类字段时视为无值
        Pattern specialPattern = Pattern.compile("(?:截止时间|月份|积分|兑换)");
        for (String k : keys) {
            if (!specialPattern.matcher(k).find()) {
                hasValidKey = false;
                break;
            }
        }
        if (hasValidKey) {
            return IncompleteValueError.INCOMPLETE_VALUE;
        }
        // Longest values are removed first so a short value cannot cut into a longer one
        // containing it, e.g. 100元 goes before 10.
        Collections.sort(values, new LengthDescComparator(this));

        // Quantities inside parentheses or a leading [..] tag never count as leftovers.
        text = text.replaceAll("\\(.*?\\)", "").replaceAll("^\\[.*?\\]", "");
        for (String v : values) {
            // Only the first occurrence of each value goes, escaped so it matches literally.
            text = text.replaceFirst(escapeRegex(v), "");
        }
        // For 余额10元,流量200M with only 10元 extracted, 200M remains and the result is
        // INCOMPLETE_VALUE.
        Pattern p = Pattern.compile(
                "\\d+\\s*\\(?(?:[mMkK][bB]?|兆(?:字节)?|元|分钟|小时|秒|个(?!月)(?:T|M))(?!/)\\)?|[可已]用[0-9.]+[Gg]"
        );
        Matcher m = p.matcher(text);
        if (m.find()) {
            return IncompleteValueError.INCOMPLETE_VALUE;
        } else {
            return ResultCode.NORMAL;
        }
    }

    /**
     * 校验姓名是否符合规则
     *
     * @param value *张三  **
     */
    private boolean isValidName(String value) {
        // A surname-based person name, a masked name or an organisation name each suffice, tried
        // in that order.
        boolean matched = isPersonName(value);
        if (!matched) {
            if (MASKED_NAME_PATTERN.matcher(value).matches()) {
                matched = true;
            }
            if (!matched &&
                    ORG_NAME_PATTERN.matcher(value).matches()) {
                matched = true;
            }
        }
        return matched;
    }

    /**
     * 根据姓氏判断是否为人名
     */
    private boolean isPersonName(String name) {
        // Only 2 to 4 characters; the honorific check precedes the Chinese-only check.
        if ((name.length() > 4) ||
                (name.length() < 2)) {
            return false;
        }
        // 过滤卓玛、央吉结尾的藏族名字
        if (HONORIFIC_PATTERN.matcher(name).matches()) {
            return true;
        }
        if (!CHINESE_TEXT_PATTERN.matcher(name).matches()) {
            return false;
        }
        // 按单字或双字姓氏前缀判断
        if (RuleRegistry.nameTrie == null) {
            return false;
        }
        // A one-character surname allows names up to 3 characters, a two-character surname up to
        // 4.
        if (RuleRegistry.nameTrie.contains(name.substring(0, 1)) && name.length() <= 3) {
            return true;
        }
        if (RuleRegistry.nameTrie.contains(name.substring(0, 2)) && name.length() <= 4) {
            return true;
        }
        return false;
    }

    /**
     * 当值中包含一些正则表达式的一些特殊符号时，需要再文本中移除时，注意转译
     */
    private static String escapeRegex(String v) {
        // For 1.5元(月) the result is 1\.5元\(月\).
        for (int i = 0; i < REGEX_SPECIAL_CHARS.length; i++) {
            String esc = "\\" + REGEX_SPECIAL_CHARS[i];
            v = v.replace(REGEX_SPECIAL_CHARS[i], esc);
        }
        return v;
    }

    /**
     * The text passes through unchanged.
     */
    @Override
    public String normalize(String sender, String text) {
        return text;
    }

}
