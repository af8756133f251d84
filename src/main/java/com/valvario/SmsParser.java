/*
 * Pulls key–value fields out of water-utility SMS text, then tidies, re-keys and validates them.
 * onBeforeParse rewrites the message with the ordered replaceRules and keeps the result in
 * normalizedSms. postProcess cleans values and moves misfiled customer-number, date, address and
 * deadline entries between keys through moveKey and moveEntry. Those two methods keep the
 * inherited items map and the state scores in step. removeEmptyItems runs a chain of rejection
 * checks and calls reset() at the first one that rejects. resultBuffer and stringList are static,
 * so every instance shares them.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overrides the onBeforeParse, postProcess and removeEmptyItems hooks; the remaining private
 * methods are helpers for those three.
 */
public class SmsParser extends TextExtractor
{
    /**
     * Gates logInfo and printResult output to System.out; being static, it affects every instance
     * at once.
     */
    public static boolean verbose = false;
    /**
     * Gates logError output to System.err, which reports why a result was rejected.
     */
    public static boolean debugEnabled = false;

    /**
     * Static and shared by all instances; onBeforeParse and joinSortedValues clear it before use,
     * so its contents only matter within one join.
     */
    private static StringBuilder resultBuffer = new StringBuilder();

    /**
     * Static scratch list for isLookLikeUserName, cleared at the start of each call; it holds the
     * parts that call tries as candidate names.
     */
    private static List<String> stringList = new ArrayList();

    // normalization rules applied in order to the SMS text before parsing: {regex, replacement}
    private String[][] replaceRules;

    /**
     * Hint that stops fixAddressError from turning an address into a customer name.
     */
    private static String correctTag = "correct";
    /**
     * Hint put on an address moved to the customer-name key; isKillByUserName keeps a name with
     * this hint even when it looks neither like a name nor an address.
     */
    private static String translatedTag = "translated";
    /**
     * Marker that embellishKeyValues strips out of item keys.
     */
    private static String nullTag = "null";
    /**
     * Suffix that makes fixDateError treat a read date as a bill month.
     */
    private static String monthUnit = "月";

    /**
     * One of the three tests in isLookLikeAddress: a run of characters ending in place suffixes
     * such as 市, 路, 号 or 小区, with greeting and account words excluded.
     */
    private static Pattern userNamePattern = Pattern.compile("(?:[^客户您好编号\\s,:;\\.?!]+(?:省|城|市|州|县|乡|镇|旗|盟|郡|村|庄|处|堡|局|甫|居|楼|路|街|道|巷|弄|里|(?<![此本这])条|\\d+号|\\d+#|区|陇|小区|桥|组|队|梯|屯|坊|店|学校|大学|中学|高中|初中|小学单元|院|栋|幢|座|房|厦|商|铺|港|湾|沟|滨|门|口|弯|峰|委|站|场|馆|室|厂|苑|庭|医|写字|园|宅|府|邸|墅|公寓|坡|泊|涧|塘|堂|轩|寺|庙|中心|碑|角|国际|坪|坝|立交|仓|舍|上|下|塝|嘴|咀|屋|埭|堆|沱|窝|凼|荡|坑|洼|穴|洞|槽|寨|碥|头|滩|沿|库|垇|坳|坎|架|塔|祠|井|脚|包|岛|基|大厦|层|信箱|之家|百货|吧|所|码头|堤|[一二三四五六七八九十]+中|窑|坟|角|淀|地|崖|拐|排|对[面过]|(?:东西南北)侧|阳台)+[^本当上客贵您的水表\\s,:;\\.]*)");
    /**
     * Second test in isLookLikeAddress: non-digit text followed by letters, digits or hyphens,
     * e.g. '花园A3'.
     */
    private static Pattern nameWithLetters = Pattern.compile("([^客户您好编\\s,:;\\.?!0-9]+[a-zA-Z0-9\\-]+)+");
    /**
     * Third test in isLookLikeAddress; because it is used with find, any three consecutive digits
     * already match, e.g. '501'.
     */
    private static Pattern fourDigitPattern = Pattern.compile("([A-Za-z]*[0-9]{3,4})");
    /**
     * Used by isLookLikeUserName: a code ending in 号, #, 室, 门, 座 or 单元, optionally followed by up
     * to four digits. Text after the last such match is treated as a possible name.
     */
    private static Pattern trailingAddressPattern = Pattern.compile("([0-9a-zA-Z\\-]+[#号室门座单元]+)+[0-9]{0,4}");

    /**
     * Applied by isKillByValue to dynamic keys. It rejects a key that starts with 后, 计, 费, 和, 以 or
     * 及 unless the next character is 费 or 用. It also rejects a key starting with punctuation, 到 or
     * 至, or with a 本月…后 phrase. '计费时段' passes; '以后…' is rejected.
     */
    private static Pattern dynamicKeyPattern = Pattern.compile("(^[后计费和以及](?![费用]))|(^[元、!\\.\\?\\{\\}\\-\\+/\\|,到至])|^(本[月次期][水费用]*后)");
    /**
     * Words that disqualify a customer-name value in isKillByUserName, such as 您, 水表 or 银行, any
     * whitespace, or a digit followed by 年, 月 or 日.
     */
    private static Pattern nameValuePattern = Pattern.compile("户号|贵户|供水|现金|客户|卡号|水价|制度|调整|已|到|去|其中|位于|地址|[划缴交付扣][账帐除费款钱]|之前|\\d日|您|请|的|水表|提醒|尊敬的|用水|账单|谢谢|银行|自来水|代[缴扣]|\\d[年月日]|\\s|\\!|\\.|\\?|\\{|\\}|<|>|,");
    /**
     * The address counterpart used by isKillByAddress. Unlike the name list, it also contains 钱,
     * 实行 and 进行, and it does not reject whitespace.
     */
    private static Pattern addressValuePattern = Pattern.compile("钱|户号|贵户|供水|现金|客户|卡号|实行|进行|水价|制度|调整|已|到|去|其中|位于|地址|[划缴交付扣][账帐除费款钱]|之前|\\d日|您|请|的|水表|提醒|尊敬的|用水|账单|谢谢|银行|自来水|代[缴扣]|\\d[年月日]|\\!|\\.|\\?|\\{|\\}|<|>|,");
    /**
     * Used by isKillByValue. It rejects a value that starts or ends with punctuation, 到 or 至, or
     * that contains account, greeting or payment words anywhere.
     */
    private static Pattern valueKillerPattern = Pattern.compile("(^[元|、|!|\\.|\\?|\\{|\\}|\\-|\\+|/|\\||,|到|至])|(.*(水表|表号|客户|地址|请|您|位于|其中|去|已|尊敬的|提醒|用水|[账帐][号上]|卡号|户号|贵户|谢谢|现金|供水|[存划入支付缴费交款扣除]{2,}).*)|([、|!|\\.|\\?|\\{|\\}|\\-|\\+|/|\\|到|至]$)");
    /**
     * A value whose last character is a lone digit: 'A3' matches, but 'A13' does not, because the
     * lookbehind forbids a digit before it.
     */
    private static Pattern singleDigitEndPattern = Pattern.compile(".*((?<![0-9])[0-9])$");
    /**
     * Searched in text by isKillByLeaveOver. It matches an amount with a unit such as 元, 吨, 立方米,
     * 个月 or 度, optionally a range or a second bracketed amount, not followed by 笔, a date unit, a
     * hyphen or a digit. '12.5吨' matches; '5月' does not, since 月 alone is not a unit.
     */
    private static Pattern leaveOverPattern = Pattern.compile("约?:?\\(?(?:(?:\\-?(?:\\d+,\\d+){1,}(?:\\.\\d+)?\\)?元)|(?:\\-?\\d+(?:\\.\\d+)?(?:\\-\\d+(?:\\.\\d+)?)?\\)?\\s*(?:元|吨|方|立方米|立方|m³|m3|个月|期|度)(?:\\(?\\-?\\d+(?:\\.\\d+)?\\)?\\s*(?:元|吨|方|立方米|立方|m³|m3|个月|期|度)\\)?)?(?!笔|年|月|日|\\-|[0-9])))");

    /**
     * isKillByUserNumber rejects a customer number containing three or more letters followed by
     * three or more digits or hyphens, e.g. 'ABC123'.
     */
    private static Pattern userNumberPattern = Pattern.compile("[A-Za-z]{3,}[0-9\\-]{3,}");
    /**
     * A bracketed plain number such as '(12.5)', which removeBracketNumbers unwraps to '12.5'.
     */
    private static Pattern parenNumberPattern = Pattern.compile("\\(([0-9\\.]+)\\)");
    /**
     * A complete (...) or [...] group with no inner bracket of the same kind; stripBracketGroups
     * keeps these groups.
     */
    private static Pattern bracketPattern = Pattern.compile("(?:\\([^\\(\\)]+\\))|(?:\\[[^\\[\\]]+\\])");
    private static Pattern trailingBracketPattern = Pattern.compile(".+([\\(\\[][^\\)\\]]+)$");
    /**
     * Whole-value test in isUserNumber: six or more letters, digits or hyphens, or five or more
     * digits. '12345' and 'AB-123' qualify; '1234' does not.
     */
    private static Pattern idLikePattern = Pattern.compile("[0-9a-zA-Z\\-]{6,}|[0-9]{5,}");
    /**
     * Five or more digits inside round brackets; isKillByLeaveOver rejects the result when this
     * sits more than five characters from the end of text.
     */
    private static Pattern bracketedUserNumberPattern = Pattern.compile("\\([0-9]{5,}\\)");

    /**
     * Whole-value test in isKillByUserName: a short, address-like name made only of letters,
     * digits and hyphens is kept.
     */
    private static Pattern alphaNumPattern = Pattern.compile("[0-9a-zA-Z\\-]+");
    static Pattern digitsPattern = Pattern.compile("[0-9]+");
    /**
     * Used with matches in isKillByDate: a date value consisting only of one or two digits, or of
     * nine or more digits, causes a reject.
     */
    private static Pattern shortNumberPattern = Pattern.compile("[0-9]{1,2}|[0-9]{9,}");

    /**
     * Used in isLookLikeUserName: Chinese text followed by a code of four or more characters;
     * group 2, the code, is split off.
     */
    private static Pattern chineseThenCodePattern = Pattern.compile("([\\u4E00-\\u9FA5]+)([0-9a-zA-Z\\-]{4,})");
    /**
     * The reverse order: a code of four or more characters followed by Chinese text; group 2, the
     * Chinese part, is split off as a name candidate.
     */
    private static Pattern codeThenChinesePattern = Pattern.compile("([0-9a-zA-Z\\-]{4,})([\\u4E00-\\u9FA5]+)");

    /**
     * Anchored at the start of a table-bottom key: '3月', '3月5' or '3月5日'.
     */
    private static Pattern monthDayPattern = Pattern.compile("^[0-9]{1,2}月(?:[0-9]{1,2}日?)?");
    /**
     * A bracketed condition opened by 如, 如果 or 若; removeConditionalPart cuts the value at its
     * opening bracket.
     */
    private static Pattern conditionalPattern = Pattern.compile("\\((如果?|若).*\\)");
    /**
     * Whole-key match in embellishKeyValues for keys of the 扣…费 form whose middle has no 后, 除 or
     * 缴.
     */
    private static Pattern deductPattern = Pattern.compile("扣[^后除缴]+费");
    /**
     * A read-date value such as '3月-5月', or a year followed by a month range, is moved to the
     * billing-period key.
     */
    private static Pattern monthRangePattern = Pattern.compile("(\\d+月\\-\\d+月)|(\\d+年\\d+\\-\\d+月)");
    /**
     * Greedy: it captures everything between the first <tag> and the last </tag> in a key.
     */
    private static Pattern tagPattern = Pattern.compile("<tag>(.*)</tag>");
    /**
     * Used with matches in fixDateError: '20' plus two digits, then either two or three more
     * digits, or a hyphen or dot followed by a month number.
     */
    private static Pattern yearMonthPattern = Pattern.compile("20[12][0-9]\\d{2,3}|20[12][0-9]\\-\\d{1,2}|20[12][0-9]\\.[01]?[0-9]");

    /**
     * Characters isLookLikeUserName splits a value on; the pattern text is passed to String.split
     * as a regex.
     */
    private static Pattern separatorPattern = Pattern.compile("[,、\"\\(\\)\\[\\]<>]");
    /**
     * Whole-value match in isCandidateName for masked names. It accepts '*' followed by Chinese,
     * one to six asterisks alone, or one or two Chinese characters followed by one or two
     * asterisks.
     */
    private static Pattern maskedNamePattern = Pattern.compile("(\\*[\\u4E00-\\u9FA5]+)|(\\*{1,6})|([\\u4E00-\\u9FA5]{1,2}\\*{1,2})");

    /**
     * Used with matches, so the whole value must end in at least five digits, e.g. 'X路12345'.
     */
    private static Pattern longDigitsPattern = Pattern.compile(".*[0-9]{5,}");

    /**
     * Searched in normalizedSms by isKillByDate. It matches a date-like run (digits with 年, 月, 日,
     * 号, 天 or -, or words such as 月底) followed by a payment verb such as 缴费 or 扣款. Digits and
     * amount words may not come in between.
     */
    private static Pattern payDeadlinePattern = Pattern.compile("(([0-9]{1,4}[年月日号天\\-])+|(底初本月下)+|([每本下月]\\d+号))[^0-9,.\\(\\)应欠需共合计用水量费元吨]*(补[扣交款缴]|结[清款帐]|[打付存][入款钱]|扣[收费款钱除减]|[缴交][款费清存纳钱]|清[帐缴]|成功|代扣|扣|预[存交缴]|充值)+");

    /**
     * Output keys. The checks compare them against either the item key or ValueSet.getKey(), the
     * defined key; the two can differ for dynamic keys.
     */
    private static String CONTRACT_NUMBER_KEY = "合同号";
    private static String METER_NUMBER_KEY = "水表编号";
    private static String ORIGINAL_METER_NUMBER_KEY = "原表号";
    private static String CARD_NUMBER_KEY = "卡号";
    private static String SUCCESS_RECHARGE_KEY = "成功充值水费";
    private static String READ_DATE_KEY = "抄表日期";
    private static String BILL_MONTH_KEY = "账单月份";
    private static String BILL_PERIOD_KEY = "计费时段";
    private static String PAY_TIME_KEY = "缴费时间";
    private static String DEADLINE_KEY = "截止时间";
    private static String PAY_DEADLINE_KEY = "缴费截止日";
    private static String FEE_KEY = "费用";
    private static String ACCOUNT_BALANCE_KEY = "账户余额";
    private static String OWED_WATER_KEY = "已欠水费";
    private static String OWED_TIME_KEY = "欠费时长";
    private static String HINT_KEY = "提示";
    private static String ADDRESS_KEY = "地址";
    private static String CUSTOMER_NUMBER_KEY = "客户编号";
    private static String CUSTOMER_NAME_KEY = "客户";
    private static String TABLE_BOTTOM_KEY = "表底";

    /**
     * These have the same text as the constants above, so a lookup with either constant finds the
     * same entry.
     */
    private static String CARD_NUMBER_KEY2 = "卡号";
    private static String SUCCESS_RECHARGE_KEY2 = "成功充值水费";
    private static String BILL_MONTH_KEY2 = "账单月份";
    private static String PAY_DEADLINE_KEY2 = "缴费截止日";
    private static String DEADLINE_KEY2 = "截止时间";
    private static String PAY_TIME_KEY2 = "缴费时间";
    private static String BILL_TIME_KEY = "计费时段";
    private static String READ_DATE_KEY2 = "抄表日期";
    private static String READ_PERIOD_KEY = "抄表起止期";

    /**
     * Counts the '-' separators added by joinSortedValues during one parse; onBeforeParse resets
     * it and isKillByIllContent reads it.
     */
    private int replacementCount;
    /**
     * isKillByDate measures positions against this text, not against originalText.
     */
    private String normalizedSms;

    /**
     * Staging area for re-keyed entries. Both embellishKeyValues and moveUserNumberValue use it
     * and flush it before returning.
     */
    private ResultCollector resultCollector = new ResultCollector();

    /**
     * Orders the two table-bottom values before joinSortedValues joins them.
     */
    private Comparator<String> valueComparator;


    /**
     * Sets the outage filter, the normalization rules and the comparator; the rules only take
     * effect once onBeforeParse runs.
     */
    public SmsParser(final String sms)
    {
        super(sms);
        // recognizes water outage notices
        filterRegex  = "((一带|全天|实施|停电|预计|区域|[全市区]+|预计|进行)停水)|((因为?|由于|为配合).*(抢修|维修|施工|改造|检修|线路|管道|建设|工程|干管|主线|爆漏|泄露|塌方).*停止?供?水)|(停水(通知|抢修|维修|施工|改造|(影响)?范围|接驳区域|时间))|((提前|做好|注意)+.*[蓄储贮]水(准备)?)|((?<!以免)(导致|造成).+停水)|((将[于在]?.*|定于.*)停水)|(近期申报.*申报即可)";
        // Order matters. Early rules turn 用户, 户主, 你 and similar words into 客户 and 您, so later
        // rules only need those forms; e.g. '自来水用户' becomes '客户' before the rule that blanks
        // phrases such as '居民客户'. Spacing rules rejoin split tokens, e.g. '户号 12345' becomes
        // '户号12345'. Most removal rules replace text with a space rather than nothing, which keeps
        // neighbouring tokens apart.
        replaceRules = (new String[][] {{"(?:自来水|用水|水[务厂])([客用]?户)", "客户"}, {"新客户", "客户"}, {"[用住]户", "客户"}, {"户主", "客户"}, {"贵户(?!\\d+)", "客户"},
            {"供水客户", "客户"}, {"你", "您"}, {"[水装]表(所在)?地址", "地址"}, {"客户代码", "客户编号"}, {"水表编码", "水表编号"},
            {"(\\d+(?:元|吨|方|立方米|立方|m³|m3|个月|期|度))(\\d+[年月日号])", "$1 $2"}, {"(\\d+[年月日号]) (\\d+[年月日号])", "$1$2"},
            {"([户编表卡帐账水][号户])\\s(\\d{4,})(?!年|月|日|号|[0-9])", "$1$2"}, {"(\\d+)\\s-\\s(\\d+)", "$1-$2"},
            {"([扣交缴划]) +([水费款账])", "$1$2"}, {"(接水点\\d+)号", "$1"}, {"(\\d+(?:\\.\\d+)?吨?)\\s?\\-+(\\d+(?:\\.\\d+)?吨?)", "$1-$2"},
            {"已成功缴纳((?:\\d+年?)?(?:\\d+月)的水费)", "$1"}, {"(\\d+月)[扣缴计]费清单", "$1"},
            {"(\\d+号前)\\s+(\\d+)(?![年月日元吨立方米m³m个月期度\\-\\./])", "$1$2"}, {"\\( ([A-Za-z0-9]{4,}) \\)", "\\($1\\)"},
            {"(您(位于|于|在|地址为|位置为)?[^\\.,\\[\\]\\!\\s]*(?!管理|监理|营业|办事))处的", "$1的"}, {"`", ""},
            {"\\d+(‰|%)的?[违约滞纳]+金", " "}, {"[违约滞纳]+金为?\\d+(‰|%)", " "},
            {"(同步|核对|执行|一些|设备|乡镇|所有|有条件的?|办理的?|飞信|存折|IC卡|千百十个|总表|对应的|外出的?|中签|以上|反[应映]|一表一户|智能表|希望?|预[缴存]费|建议|进行|联系|引导|欺骗|谎称|片区|部分|信息的?服务|欢迎|VIP|vip|绑卡|方便各位|居民|免费为?|免费的?|您的|广大的?|各|相关的?|登记的?|备案的?|居住的?|银行卡?|现金|请持|手机|[新老]|代[扣缴交划转]的?|[欠交缴]费|[专公]变|[合分户]表|一带|附近|[高低一二三四五六七八九十0-9][楼层]+|较[高低]|未完善的?|同一个?|预存水费的?|保障)客户(?!账|帐|编|号)", " "},
            {"[为是].月抄表客户", " "}, {"卡[扣缴交付]客户", " "},
            {"[^\\.,\\[\\]\\!\\s0-9]+卡[扣缴交付]*客户", " "},
            {"[华夏渤海平安中信民生兴业交通邮政光大建设中国农业招工商深圳浦广东发展北京]+[行卡]+客户[^\\.,\\[\\]\\!\\s0-9]*", " "},
            {"对客户造成", " "}, {"以客户需求", " "}, {"[如若]果?客户发现", " "}, {"客户端", " "}, {"客户经理", " "},
            {"供水以?及客户", " "}, {"[我本]公司新[开设]+营业网?点[^\\.,\\[\\]\\!\\s]*", " "}, {"推出[^\\.,\\[\\]\\!\\s]*活动", " "},
            {"(如|若)果?(您|需|已|有|遇|碰|错|误)[^\\.,\\[\\]]+", " "}, {"(如|若)果?(?!余额不足)[^\\.,\\[\\]]+(请|可|则)(?!\\d+[日号]前)[^\\.,\\[\\]]+", " "},
            {"如有疑问[^,\\.?!]*", " "},
            {"(详请|详情|查询|详咨|详询|咨询|客户代表|拨打|致电|编辑短信|(详情[请可]?)|请联系|服务热线|更多|请?回复|前台)[^\\.,\\[\\]]+", " "},
            {"(详请|详情|查询|详咨|详询|咨询|客户代表|拨打|热线|前台)[请|可|致]*电?固?话?:?\\s*[0-9\\-]{5,}(\\s[0-9\\-]{5,})?", " "},
            {"(电话|热线|座机|固话|服务|客服|前台)+:?[0-9\\-]{5,}", " "},
            {"(因|逢|由于|发生).*(逢|遇到|影响|原因|故障|错误|失误|遗漏|丢失).*(谅解|原谅|抱歉)!?", " "},
            {"((因为?)|(由于))(工作人员|人工|统计)?(电脑)?(计费)?(系统)?(发生|产生)?(故障|问题|错误)上[次月](给您)?发送(给您)?的[^\\.,\\[\\]]", " "},
            {"[^\\.,\\[\\]]+(水务|水业|供水)?[^\\.,]*(集团|公司|水厂)[^\\.,]*(咨询|热线|电话|管理所)[^\\.,]*", " "},
            {"水厂", " "}, {"^\\[[^,.\\[\\]]+\\]", ""}, {"\\[[^,.\\[\\]]+\\]$", ""},
            {"^\\[[^\\[\\]]*(水务|自来水|水厂|排水|给水|水司|水业|供水|水集团|水公司|水费|给水|江河)[^\\[\\]]*\\]", ""},
            {"\\d+笔", " "}, {"其中\\([^\\(\\)]+\\)", " "}, {"联系人[^\\.,]+", " "},
            {"在?您?签约的银行[帐卡](\\([账卡]\\))?号上?", " "}, {"请确保银行账户余额满足扣款(需要)?(余?额度)?", " "},
            {"[^\\.,\\[\\]]*[竭真]诚为您服务", " "}, {"已经?授权[^\\.,\\[\\]]*", " "},
            {"已?经?从银行[^\\.,\\[\\]]*划扣成功", " "},
            {"请您?(尽快|及时|立即)到[^\\.,\\[\\]]*", " "},
            {"(客服|客户服务|客户咨询)(热线)?(电话)?:?\\s*[0-9]+", " "}, {"请及时[缴纳扣交费]", " "}, {"请确保账户内?余额", " "},
            {"以免影响您?[正日]常(生活)?(使?用水?)?:?[热线电话座机详询详细客服]*[0-9]+", " "},
            {"避免[^\\.,\\[\\]]*违约金", " "}, {"感谢您对我们工作的(理解|和|支持)!?", " "}, {"请([留注]意|关注)您的[^\\.,\\[\\]]*余额", " "}, {"[0-9\\.]+[%‰]", " "},
            {"[^,\\.?!]*大礼包[^,\\.?!]*", " "}, {"我公司已开通[^,\\.?!]*功能", ""}, {"现已开通[^,\\.?!]*业务", " "},
            {"[^,\\.?!\\[\\]]*(微信|支付宝)[^,\\.?!\\[\\]]*", " "}, {"[因为由于]+您使用[^,\\.?!]*[消费支交付缴费款]+", " "},
            {"[建议请]+您[确保维持证]+[^,\\.?!]*余额[不小少多大于]+((\\-?\\d+元)|([未交缴欠费款数值量]+))", " "},
            {"为方便您?下[月次期](顺利)?扣费", " "},
            {"请于[0-9年月日\\-\\./]+前到[^\\.,\\[\\]]*(中心|处|营业)[^\\.,\\[\\]]*办理(水费)?预存(水费)?(业务)?", " "},
            {"不(足以|足?够|满足)(未?能?)(支付|扣除|缴清|清缴|扣缴|扣费|自动|扣收)+", " "},
            {"((逾期未[交缴])|(欠费超?过?[一二三四五六0-9]个月))将?会?被?按章停水", " "}, {"发送者:?\\s?\\d+", " "},
            {"发送时间:?(\\d+\\s?年)?\\s?(\\d+\\s?月)?\\s?(\\d+\\s?日)?\\s?([0-9]+:[0-9]+)?", " "},
            {"接收时间:?(\\d+\\s?年)?\\s?(\\d+\\s?月)?\\s?(\\d+\\s?日)?\\s?([0-9]+:[0-9]+)?", " "}} );

        // PageNumberComparator receives this parser; its ordering is defined in that class.
        valueComparator = new PageNumberComparator(this);
    }

    @Override
    public void onBeforeParse()
    {
        logInfo("      Origin Sms = " + text);
        // Each rule runs replaceAll over the whole current text, so $1 and $2 in a replacement
        // refer to that rule's own groups, and each rule sees the output of the rules before it.
        for (String[] replaceRule : replaceRules) {
            text = text.replaceAll(replaceRule[0], replaceRule[1]);
            logInfo("             regex = " + replaceRule[0]);
            logInfo("          >> sms = " + text);
            logInfo("");
        }
        logInfo("Normalization Sms = " + text);
        logInfo("");
        // normalizedSms keeps this text for isKillByDate, whatever later happens to text.
        normalizedSms = text;
        // Reset for each message, so joins counted in an earlier parse with this parser do not
        // carry into isKillByIllContent.
        replacementCount = 0;
        resultBuffer.setLength(0);
        stringList.clear();
    }

    @Override
    protected void postProcess()
    {
        // The parent's post-processing runs before the steps below.
        super.postProcess();

        logInfo("====================== postHandle1 ======================");
        printResult();

        // embellishKeyValues runs first so tag and null markers are gone from keys before the
        // fixes look them up by plain key.
        embellishKeyValues();
        logInfo("====================== postHandle2 after embellishKeyValues();======================");
        printResult();

        // Runs before fixAddressError. It can create a customer-name entry, and fixAddressError
        // only turns an address into a name when no such entry exists.
        fixUserNumberError();
        logInfo("====================== postHandle3 after fixUserNumberError();======================");
        printResult();

        fixDateError();
        logInfo("====================== postHandle4 after fixDateError();======================");
        printResult();

        fixAddressError();
        logInfo("====================== postHandle5 after fixAddressError();======================");
        printResult();

        fixPayDeadlineError();
        logInfo("====================== postHandle6 after fixPayDeadlineError();======================");
        printResult();

        // Runs last, so blanks produced by the earlier steps are dropped, and entries left with no
        // values go with them.
        removeEmptyEntry();
        logInfo("====================== postHandle7 after removeEmptyEntry();======================");
        printResult();
    }


    /**
     * When no customer-number entry exists, the first id-like value in the address entry becomes
     * the customer number, and then the first one in the customer-name entry. If both hold one,
     * the second move replaces the entry created by the first. If a card number is present too and
     * the customer number's first value is id-like, the customer-number values move to the
     * customer-name key.
     */
    private void fixUserNumberError()
    {
        if (!this.items.containsKey(CUSTOMER_NUMBER_KEY)) {
            moveUserNumberValue(ADDRESS_KEY);
            moveUserNumberValue(CUSTOMER_NAME_KEY);
        }
        if ((this.items.containsKey(CUSTOMER_NUMBER_KEY)) && (this.items.containsKey(CARD_NUMBER_KEY2)) &&
                (isUserNumber(this.items.get(CUSTOMER_NUMBER_KEY).getValues().get(0)))) {
            moveToCustomerName(CUSTOMER_NUMBER_KEY);
        }
    }

    /**
     * Without a read date, a single table-bottom entry whose key starts with a month/day is split.
     * The month/day becomes the read date, and the rest of the key stays as the table-bottom key.
     * For example, '3月表底' gives read date '3月' and key '表底'. With a read date present, a month
     * range moves to the billing period. A read date ending in 月 or shaped like a year-month then
     * moves to the bill-month key, so '3月' above ends as the bill month.
     */
    private void fixDateError()
    {
        if (!this.items.containsKey(READ_DATE_KEY))
        {
            String likeMonthDay = null;
            int found = 0;
            String likeMonthDayKey = null;
            ValueSet likeMonthDayValueSet = null;
            for (Map.Entry<String, ValueSet> entry : this.items.entrySet())
            {
                ValueSet valueSet = entry.getValue();
                if (valueSet.getKey().equals(TABLE_BOTTOM_KEY))
                {
                    String key = entry.getKey();
                    Matcher matcher = monthDayPattern.matcher(key);
                    if (matcher.find())
                    {
                        found++;
                        likeMonthDay = matcher.group();
                        likeMonthDayKey = key;
                        likeMonthDayValueSet = valueSet;
                    }
                }
            }
            // Together, found < 2 and a non-null match mean exactly one candidate; with two or
            // more candidates, nothing is moved.
            if ((found < 2) && (likeMonthDay != null))
            {
                // Read before moveKey, because moveKey removes this index from the scores when it
                // hands it to the read date.
                Integer index = state.getScores().get(likeMonthDayKey);
                moveKey(likeMonthDayKey, READ_DATE_KEY, READ_DATE_KEY, likeMonthDay);
                String newKey = likeMonthDayKey.replace(likeMonthDay, "");
                likeMonthDayValueSet.setShowText(newKey);
                // The old ValueSet goes back under the shortened key, with its index moved past
                // the removed prefix: index 20 with '3月5日' (4 characters) gives 24.
                moveEntry(likeMonthDayKey, newKey, TABLE_BOTTOM_KEY, likeMonthDayValueSet, index + likeMonthDay.length());
            }
        }
        else
        {
            String billMonth = this.items.get(READ_DATE_KEY).getValues().get(0);
            if (monthRangePattern.matcher(billMonth).find()) {
                moveKey(READ_DATE_KEY, BILL_PERIOD_KEY, BILL_PERIOD_KEY, billMonth);
            }
        }
        // Runs after both branches, so a read date produced by the split above is checked too. A
        // range already moved to the billing period leaves no read-date key here.
        if (this.items.containsKey(READ_DATE_KEY))
        {
            String readDate = this.items.get(READ_DATE_KEY).getValues().get(0);
            if ((readDate.endsWith(monthUnit)) || (yearMonthPattern.matcher(readDate).matches())) {
                moveKey(READ_DATE_KEY, BILL_MONTH_KEY, BILL_MONTH_KEY, readDate);
            }
        }
    }

    /**
     * An address within 10 characters of the end of originalText is dropped. Otherwise, if no
     * customer-name entry exists, the address's first value may become the customer name. This
     * requires the address not to have the 'correct' hint and the value to pass
     * isLookLikeUserName. The moved value gets the 'translated' hint, which isKillByUserName later
     * honours.
     */
    private void fixAddressError()
    {
        if (this.items.containsKey(ADDRESS_KEY))
        {
            if (isNearEndingOfSms(ADDRESS_KEY, 10)) {
                items.remove(ADDRESS_KEY);
            } else if (!this.items.containsKey(CUSTOMER_NAME_KEY)) {
                ValueSet valueSet = this.items.get(ADDRESS_KEY);
                if ((!correctTag.equals(valueSet.getHint())) &&
                        (valueSet.getValues().size() > 0))
                {
                    String value = valueSet.getValues().get(0);
                    if (isLookLikeUserName(value)) {
                        // Index 0 makes moveEntry carry the address's stored index over to the
                        // name.
                        moveKey(ADDRESS_KEY, CUSTOMER_NAME_KEY, CUSTOMER_NAME_KEY, value, translatedTag, Integer.valueOf(0));
                    }
                }
            }
        }
    }

    /**
     * Only the first value changes, written back into the live list. The longer suffixes are
     * tested first, so '月底之前' becomes '月底' rather than '月底之'.
     */
    private void fixPayDeadlineError()
    {
        if (this.items.containsKey(PAY_DEADLINE_KEY)) {
            List<String> values = this.items.get(PAY_DEADLINE_KEY).getValues();
            String until = values.get(0);
            if (until.endsWith("之前")) {
                values.set(0, until.substring(0, until.length() - 2));
            } else if (until.endsWith("以前")) {
                values.set(0, until.substring(0, until.length() - 2));
            } else if (until.endsWith("前")) {
                values.set(0, until.substring(0, until.length() - 1));
            }
        }
    }

    /**
     * Each value is moved by its own moveKey call, and each call replaces the customer-name entry,
     * so the entry ends up holding only the last value. The first call takes over the old key's
     * index; later calls find none under the old key and leave it in place. The iterator removes
     * values from the old list, which is no longer in items after the first move.
     */
    private void moveToCustomerName(final String oldKey)
    {
        if (this.items.containsKey(oldKey))
        {
            List<String> values = this.items.get(oldKey).getValues();
            Iterator<String> iterator = values.iterator();
            for (; iterator.hasNext(); )
            {
                String value = iterator.next();

                moveKey(oldKey, CUSTOMER_NAME_KEY, CUSTOMER_NAME_KEY, value);
                iterator.remove();
            }
        }
    }

    /**
     * Moves only the first id-like value under key to the customer-number key. moveKey removes the
     * whole entry under key. So when other values remain, the original ValueSet and its stored
     * index are put back; if the moved value was the only one, the entry stays removed.
     */
    private void moveUserNumberValue(final String key)
    {
        if (this.items.containsKey(key))
        {
            List<String> values = this.items.get(key).getValues();
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext())
            {
                String value = iterator.next();
                if (isUserNumber(value))
                {
                    // Captured before moveKey removes both the entry and its score.
                    ValueSet oldValueSet = this.items.get(key);
                    Integer oldIndex = this.state.getScores().get(key);
                    moveKey(key, CUSTOMER_NUMBER_KEY, CUSTOMER_NUMBER_KEY, value);
                    iterator.remove();
                    if (!values.isEmpty()) {
                        this.items.put(key, oldValueSet);
                        if (oldIndex != null) {
                            this.state.getScores().put(key, oldIndex);
                        }
                    }
                    break;
                }
                if (key.equals(CUSTOMER_NAME_KEY)) {}
            }
        }
        // This flushes whatever the collector still holds. moveKey writes straight to items
        // and adds nothing to it.
        this.resultCollector.flushTo(this.items, this.state);
    }

    /**
     * Keys containing the null marker lose it, and keys of the 扣…费 form lose their first
     * character. A key with a <tag>…</tag> part loses that part, and the tag text becomes the
     * hint; e.g. 'K<tag>x</tag>' gives key 'K' with hint 'x'. Every value is then cleaned, with
     * the steps chosen by the defined key. A table-bottom entry with exactly two values is merged
     * into one. Re-keyed entries are cleaned too, because the collector holds the same ValueSet.
     */
    private void embellishKeyValues()
    {
        // Re-keyed entries are removed through the iterator and re-added via resultCollector after
        // the loop. This way no key is put into items while it is being iterated.
        Iterator<Map.Entry<String, ValueSet>> ite = this.items.entrySet().iterator();
        while (ite.hasNext())
        {
            Map.Entry<String, ValueSet> entry = ite.next();
            String key = entry.getKey();
            ValueSet valueSet = entry.getValue();
            String defKey = valueSet.getKey();

            String matchedKey;
            if (key.contains(nullTag))
            {
                matchedKey = key.replace(nullTag, "");
                this.resultCollector.add(matchedKey, valueSet, this.state.getScores().get(key));
                ite.remove();
            }
            else
            {
                Matcher tagMatcher;
                if (deductPattern.matcher(key).matches()) {
                    matchedKey = entry.getKey().substring(1);
                    this.resultCollector.add(matchedKey, valueSet, this.state.getScores().get(key));
                    ite.remove();
                } else {
                    tagMatcher = tagPattern.matcher(key);
                    if (tagMatcher.find()) {
                        // A tagged entry is dropped rather than re-added whenever an address entry
                        // already exists in items.
                        matchedKey = key.replace(tagMatcher.group(0), "");
                        valueSet.setHint(tagMatcher.group(1));
                        if (!this.items.containsKey(ADDRESS_KEY)) {
                            this.resultCollector.add(matchedKey, valueSet, this.state.getScores().get(key));
                        }
                        ite.remove();
                    }
                }
            }
            // Each value is read and written back by index, so every step works on the output of
            // the step before it.
            for (int i = 0; i < valueSet.getValues().size(); i++)
            {
                String value = valueSet.getValues().get(i);
                // This test uses the item key for the address, unlike the defined key elsewhere;
                // names and addresses keep their bracketed numbers.
                if ((!defKey.equals(CUSTOMER_NAME_KEY)) && (!key.equals(ADDRESS_KEY))) {
                    value = removeBracketNumbers(value);
                }
                // Names, dates, deadlines and addresses keep their spaces; all other values lose
                // every space and every 'null'.
                if ((!defKey.equals(CUSTOMER_NAME_KEY)) && (!defKey.equals(PAY_TIME_KEY)) && (!defKey.equals(PAY_DEADLINE_KEY)) && (!defKey.equals(READ_DATE_KEY)) && (!defKey.equals(READ_DATE_KEY2)) && (!defKey.equals(PAY_TIME_KEY2)) && (!defKey.equals(PAY_DEADLINE_KEY2)) && (!defKey.equals(ADDRESS_KEY))) {
                    value = removeSpacesAndNull(value);
                }
                if (defKey.equals(BILL_PERIOD_KEY)) {
                    value = replacePipeWithDash(value);
                }
                if (defKey.equals(CUSTOMER_NAME_KEY)) {
                    value = trimShortSpaces(value);
                }
                // Trailing punctuation is removed first, then any bracketed condition is cut off,
                // and finally the brackets are tidied.
                value = removeConditionalPart(trimTrailingPunctuation(value));
                valueSet.getValues().set(i, stripAllBrackets(value));
            }
            // Only an entry with exactly two values is joined; one value, or three or more, are
            // left as they are.
            if ((defKey.equals(TABLE_BOTTOM_KEY)) && (valueSet.getValues().size() == 2)) {
                joinSortedValues(valueSet);
            }
        }
        this.resultCollector.flushTo(this.items, this.state);
    }

    private String removeSpacesAndNull(final String value) {
        return value.replaceAll(" ", "").replaceAll("null", "");
    }

    private String replacePipeWithDash(final String value) {
        return value.replace("|", "-");
    }

    /**
     * Only values of three characters or fewer lose their spaces, e.g. 'A B' becomes 'AB'; longer
     * names keep them.
     */
    private String trimShortSpaces(final String value) {
        if (value.length() <= 3) {
            return value.replace(" ", "");
        }
        return value;
    }

    /**
     * Cuts at the opening bracket of the condition, so '30元(如逾期)' becomes '30元'; a value without
     * such a condition is returned unchanged.
     */
    private String removeConditionalPart(final String value) {
        Matcher matcher = conditionalPattern.matcher(value);

        return matcher.find() ? value.substring(0, matcher.start()) : value;
    }

    /**
     * Sorts the list in place with valueComparator and joins it with '-', so values a and b give
     * 'a-b' in comparator order. Each separator adds one to replacementCount. The list is then
     * replaced by the single joined string.
     */
    private void joinSortedValues(final ValueSet valueSet) {
        resultBuffer.setLength(0);

        List<String> values = valueSet.getValues();
        Collections.sort(values, valueComparator);

        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            resultBuffer.append(value);
            if (i < values.size() - 1) {
                resultBuffer.append("-");
                replacementCount += 1;
            }
        }
        values.clear();
        values.add(resultBuffer.toString());
    }

    /**
     * Only the first bracketed number found is unwrapped, together with any identical copies of
     * it: '共(12.5)吨' becomes '共12.5吨'.
     */
    private String removeBracketNumbers(final String value) {
        Matcher matcher = parenNumberPattern.matcher(value);

        return matcher.find() ? value.replace(matcher.group(), matcher.group(1)) : value;
    }

    /**
     * Removes at most one comma, then one dot, then one 、, in that order: 'abc.,' loses both
     * marks, but 'abc,.' keeps its comma.
     */
    private String trimTrailingPunctuation(String value) {
        if (value.endsWith(",")) {
            value = value.substring(0, value.length() - 1);
        }
        if (value.endsWith(".")) {
            value = value.substring(0, value.length() - 1);
        }
        if (value.endsWith("、")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Only a value opened and closed by the same kind of bracket loses its outer pair.
     */
    private String stripEnclosingBrackets(final String value) {
        String newValue = value;
        if ((newValue.startsWith("(")) && (newValue.endsWith(")"))) {
            newValue = newValue.substring(1, newValue.length() - 1);
        } else if ((newValue.startsWith("[")) && (newValue.endsWith("]"))) {
            newValue = newValue.substring(1, newValue.length() - 1);
        }
        return newValue;
    }

    /**
     * Stray brackets are removed first, then an enclosing pair: '(abc' becomes 'abc', and '(abc)'
     * also becomes 'abc'.
     */
    private String stripAllBrackets(final String value) {
        String change = stripBracketGroups(value, bracketPattern);
        return stripEnclosingBrackets(change);
    }

    // keeps complete bracket groups, removes unmatched brackets elsewhere
    private String stripBracketGroups(final String value, final Pattern pattern) {
        StringBuilder buffer = new StringBuilder();
        Matcher matcher = pattern.matcher(value);
        // Recurses on the text before and after the first complete group. For 'a(b)c)', the group
        // '(b)' is kept and 'a' and 'c)' are cleaned, giving 'a(b)c'.
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String preface = value.substring(0, start);
            String tail = value.substring(end, value.length());

            buffer.append(stripBracketGroups(preface, pattern));
            buffer.append(matcher.group());
            buffer.append(stripBracketGroups(tail, pattern));
        } else {
            buffer.append(removeBrackets(value));
        }
        return buffer.toString();
    }

    private String removeBrackets(final String value) {
        return value.replaceAll("\\(|\\)|\\[|\\]", "");
    }

    /**
     * Values that are empty after trim are removed first; an entry whose list ends up empty is
     * then removed, so an entry with only blank values disappears.
     */
    private void removeEmptyEntry() {
        Iterator<Map.Entry<String, ValueSet>> iterator = this.items.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ValueSet> entry = iterator.next();
            ValueSet valueSet = entry.getValue();
            List<String> values = valueSet.getValues();
            Iterator<String> valueIterator = values.iterator();
            while (valueIterator.hasNext()) {
                String value = valueIterator.next();
                if (value.trim().length() == 0) {
                    valueIterator.remove();
                }
            }
            if (values.size() == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * After the parent's step, the checks run in a fixed order, and the first one that rejects
     * calls reset() and stops. A result with one entry or none is rejected before any field is
     * checked. The last check works the other way round: reset() runs when isKillByKeyCount
     * returns false.
     */
    @Override
    protected void removeEmptyItems()
    {
        super.removeEmptyItems();
        printResult();
        if (isKillByIllContent())
        {
            reset();
            return;
        }
        if (!isMultipleEntries())
        {
            reset();
            return;
        }
        if (isKillByLeaveOver())
        {
            reset();
            return;
        }
        if (isKillByUserName())
        {
            reset();
            return;
        }
        if (isKillByUserNumber())
        {
            reset();
            return;
        }
        if (isKillByAddress())
        {
            reset();
            return;
        }
        if (isKillByDate())
        {
            reset();
            return;
        }
        if (isKillByValue())
        {
            reset();
            return;
        }
        if (!isKillByKeyCount()) {
            reset();
        }
    }

    private boolean isMultipleEntries()
    {
        return this.items.size() > 1;
    }

    private boolean isKillByLeaveOver()
    {
        boolean kill = false;
        String maybeValue;
        // Any leaveOverPattern match in the current text rejects the result, such as a number
        // followed by 元 or 吨 and not by a date unit or digit. The bracket check runs only without
        // such a match.
        Matcher leaveOverMatcher = leaveOverPattern.matcher(this.text);
        if (leaveOverMatcher.find()) {
            maybeValue = leaveOverMatcher.group();
            logError(new String[] { "KILL by pattern_leave_over_killer: ", maybeValue });
            kill = true;
        } else {
            Matcher bracketNumMatcher = bracketedUserNumberPattern.matcher(this.text);
            if (bracketNumMatcher.find()) {
                maybeValue = bracketNumMatcher.group();
                // gap counts the characters after the bracketed number. In a 40-character text,
                // '(12345)' at 20 leaves 40 − 20 − 7 = 13, which is above 5 and rejects; within
                // the last five characters it is allowed.
                int gap = this.text.length() - bracketNumMatcher.start() - maybeValue.length();
                if (gap > 5) {
                    logError(new String[] { "KILL because found numbers its look like user number: ", maybeValue });
                    kill = true;
                }
            }
        }
        return kill;
    }

    /**
     * Returns true in two cases. One is an identifying key (customer, meter, original meter,
     * contract, name, address or card number) plus at least one entry whose defined key is fee,
     * table bottom, balance, owed water, owed time or recharge. The other is two such entries
     * without any identity. Identity is tested on item keys; the value entries are counted by
     * defined key.
     */
    private boolean isKillByKeyCount()
    {
        boolean kill = false;
        boolean hasIdentity = (this.items.containsKey(CUSTOMER_NUMBER_KEY)) || (this.items.containsKey(METER_NUMBER_KEY)) || (this.items.containsKey(ORIGINAL_METER_NUMBER_KEY)) || (this.items.containsKey(CONTRACT_NUMBER_KEY)) || (this.items.containsKey(CUSTOMER_NAME_KEY)) || (this.items.containsKey(ADDRESS_KEY)) || (this.items.containsKey(CARD_NUMBER_KEY));
        int preciousValueCount = 0;
        boolean hasPreciousValue = false;
        for (Map.Entry<String, ValueSet> entry : this.items.entrySet())
        {
            String key = entry.getValue().getKey();
            if ((key.equals(FEE_KEY)) || (key.equals(TABLE_BOTTOM_KEY)) || (key.equals(ACCOUNT_BALANCE_KEY)) || (key.equals(OWED_WATER_KEY)) || (key.equals(OWED_TIME_KEY)) || (key.equals(SUCCESS_RECHARGE_KEY)))
            {
                hasPreciousValue = true;
                preciousValueCount++;
            }
        }
        if (((hasIdentity) && (hasPreciousValue)) || (preciousValueCount >= 2)) {
            kill = true;
        }
        return kill;
    }

    /**
     * Tests the first customer-name value in order: length 1 or over 28, disqualifying words, then
     * a lone trailing digit. A value that does not look like a name is kept only if it looks like
     * an address and has four or more characters or only letters, digits and hyphens. Failing
     * that, it is kept only if it carries the translated hint. A value that does look like a name
     * is still rejected within 10 characters of the end of originalText.
     */
    private boolean isKillByUserName()
    {
        boolean kill = false;
        if (this.items.containsKey(CUSTOMER_NAME_KEY))
        {
            ValueSet valueSet = this.items.get(CUSTOMER_NAME_KEY);
            String value = valueSet.getValues().get(0);
            String hint = valueSet.getHint();
            if ((value.length() == 1) || (value.length() > 28))
            {
                logError(new String[] { "KILL KEY_USER_NAME : ", value });
                kill = true;
            }
            else if (nameValuePattern.matcher(value).find())
            {
                logError(new String[] { "KILL KEY_USER_NAME by pattern_name_value_killer: ", value });
                kill = true;
            }
            else if (singleDigitEndPattern.matcher(value).find())
            {
                logError(new String[] { "KILL KEY_USER_NAME by pattern_single_number_ends_value_killer: ", value });
                kill = true;
            }
            else if (!isLookLikeUserName(value))
            {
                if (isLookLikeAddress(value))
                {
                    if ((value.length() < 4) && (!alphaNumPattern.matcher(value).matches()))
                    {
                        logError(new String[] { "KILL KEY_USER_NAME look like address BUT length less than 4: ", value });
                        kill = true;
                    }
                }
                else if (!translatedTag.equals(hint))
                {
                    logError(new String[] { "KILL KEY_USER_NAME by !isCandidateNameOrSecretName(name): ", value });
                    kill = true;
                }
            }
            else if (isNearEndingOfSms(CUSTOMER_NAME_KEY, 10))
            {
                logError(new String[] { "KILL KEY_USER_NAME by !isNearEndingOfSms(name): ", value });
                kill = true;
            }
        }
        return kill;
    }

    /**
     * Rejects a customer number of three characters or fewer, one with three letters before three
     * digits or hyphens, or one near the end of originalText.
     */
    private boolean isKillByUserNumber()
    {
        boolean kill = false;
        if (this.items.containsKey(CUSTOMER_NUMBER_KEY))
        {
            String value = this.items.get(CUSTOMER_NUMBER_KEY).getValues().get(0);
            if (value.length() <= 3)
            {
                logError(new String[] { "KILL KEY_USER_NUMBER : ", value });
                kill = true;
            }
            else if (userNumberPattern.matcher(value).find())
            {
                logError(new String[] { "KILL KEY_USER_NUMBER by pattern_user_number_killer: ", value });
                kill = true;
            }
            else if (isNearEndingOfSms(CUSTOMER_NUMBER_KEY, 10))
            {
                logError(new String[] { "KILL KEY_USER_NUMBER by !isNearEndingOfSms(number): ", value });
                kill = true;
            }
        }
        return kill;
    }

    /**
     * Rejects an address shorter than 4 or longer than 32 characters, or one containing
     * disqualifying words. It also rejects one that matches none of the three address tests, or
     * one ending in five or more digits.
     */
    private boolean isKillByAddress()
    {
        boolean kill = false;
        if (this.items.containsKey(ADDRESS_KEY))
        {
            String value = this.items.get(ADDRESS_KEY).getValues().get(0);
            if ((value.length() < 4) || (value.length() > 32))
            {
                logError(new String[] { "KILL KEY_ADDRESS case1 : ", value });
                kill = true;
            }
            else if (addressValuePattern.matcher(value).find())
            {
                logError(new String[] { "KILL KEY_ADDRESS by pattern_address_value_killer: ", value });
                kill = true;
            }
            else if (!isLookLikeAddress(value))
            {
                logError(new String[] { "KILL KEY_ADDRESS on !isLookLikeAddress(address): ", value });
                kill = true;
            }
            else if (endsWithMoreThan4Numbers(value))
            {
                logError(new String[] { "KILL KEY_ADDRESS on !isEndsWithMore4Numbers(address): ", value });
                kill = true;
            }
        }
        return kill;
    }

    /**
     * Returns true when a date-like entry's first value is only one or two, or nine or more,
     * digits. It also returns true when a read date or bill month lies in the last 27% of
     * normalizedSms. The same holds when such a date starts exactly where the first
     * payment-deadline phrase starts.
     */
    private boolean isKillByDate()
    {
        boolean legal = false;
        for (Map.Entry<String, ValueSet> entry : this.items.entrySet())
        {
            String key = entry.getKey();
            String defKey = entry.getValue().getKey();
            String value = entry.getValue().getValues().get(0);
            if (((key.equals(READ_DATE_KEY)) || (key.equals(BILL_MONTH_KEY)) || (key.equals(DEADLINE_KEY)) || (key.equals(PAY_TIME_KEY)) || (key.equals(PAY_DEADLINE_KEY))) && (shortNumberPattern.matcher(value).matches()))
            {
                logError(new String[] { "KILL DATE by pattern_legal_date_detector: ", value });
                legal = true;
                break;
            }
            if ((key.equals(READ_DATE_KEY)) || (key.equals(BILL_MONTH_KEY)))
            {
                // A value that is not found gives -1 and a negative percentage, so it never
                // rejects here. At index 80 in a 100-character text, 0.8 > 0.73 rejects.
                float valuePosition = this.normalizedSms.indexOf(value);
                float valuePositionPercent = valuePosition / this.normalizedSms.length();
                if (valuePositionPercent > 0.73F)
                {
                    logError(new String[] { "KILL DATE on valuePositionPercent > 0.73f: ", value });
                    legal = true;
                    break;
                }
                Matcher d = payDeadlinePattern.matcher(this.normalizedSms);
                // A match at position 0 is treated like no match, so it never rejects.
                float likePayDeadlinePosition = d.find() ? d.start() : 0.0F;
                if ((likePayDeadlinePosition > 0.0F) && (likePayDeadlinePosition == valuePosition))
                {
                    logError(new String[] { "KILL DATE on likePayDeadlinePosition == valuePosition: ", value });
                    legal = true;
                    break;
                }
            }
        }
        return legal;
    }

    /**
     * Rejects only when both conditions hold: at least three '-' joins counted by joinSortedValues
     * and twelve or more entries.
     */
    private boolean isKillByIllContent()
    {
        if ((this.replacementCount >= 3) && (this.items.size() >= 12))
        {
            logError(new String[] { "KILL by isKillByIllSmsContent!" });
            return true;
        }
        return false;
    }

    /**
     * Stops at the first reject. Rejects are a one-character key, or a dynamic key (item key
     * differs from the defined key) starting with a connective or punctuation. A first value
     * matching valueKillerPattern also rejects. Fee, balance and owed-water entries and the hint
     * entry skip only the value test.
     */
    private boolean isKillByValue()
    {
        boolean legal = false;
        for (Map.Entry<String, ValueSet> entry : this.items.entrySet())
        {
            String key = entry.getKey();
            ValueSet valueSet = entry.getValue();
            String defKey = valueSet.getKey();
            if (key.length() == 1)
            {
                logError(new String[] { "KILL key: ", key });
                legal = true;
                break;
            }
            if ((!key.equals(defKey)) && (dynamicKeyPattern.matcher(key).find()))
            {
                logError(new String[] { "KILL key by pattern_dynamic_key_killer: ", key });
                legal = true;
                break;
            }
            if ((defKey.equals(FEE_KEY)) || (defKey.equals(ACCOUNT_BALANCE_KEY)) || (defKey.equals(OWED_WATER_KEY)) || (key.equals(HINT_KEY))) {
                continue;
            }
            String value = valueSet.getValues().get(0);
            if (valueKillerPattern.matcher(value).find())
            {
                logError(new String[] { "KILL value by pattern_value_killer : ", value });
                legal = true;
                break;
            }
        }
        return legal;
    }

    /**
     * True if any of the three patterns is found anywhere in the value.
     */
    private boolean isLookLikeAddress(final String value)
    {
        return (userNamePattern.matcher(value).find()) ||
                (nameWithLetters.matcher(value).find()) ||
                (fourDigitPattern.matcher(value).find());
    }

    private boolean isUserNumber(final String value)
    {
        return idLikePattern.matcher(value).matches();
    }

    private boolean endsWithMoreThan4Numbers(final String value)
    {
        return longDigitsPattern.matcher(value).matches();
    }

    /**
     * Splits the value into a remainder and candidate parts, then returns true if the remainder or
     * any part passes isCandidateName. The first applicable split wins. Separator splitting counts
     * only with two or more pieces, and the remainder is then the whole value. Otherwise a
     * Chinese-then-code split applies ('花园A1234' leaves '花园' and tries 'A1234'), or the
     * code-then-Chinese split. Last is the text after the final address-style code ('12号XY' leaves
     * '12号' and tries 'XY').
     */
    private boolean isLookLikeUserName(String tempValue)
    {
        boolean looksLike = false;
        stringList.clear();
        String[] splits = tempValue.split(separatorPattern.pattern());
        // A single piece means no separator was found, so the later splits are tried instead.
        if ((splits != null) && (splits.length > 1)) {
            stringList.addAll(Arrays.asList(splits));
        }
        Matcher matcher;
        String oneString;
        String part;
        if (stringList.size() == 0)
        {
            matcher = chineseThenCodePattern.matcher(tempValue);
            if (matcher.find())
            {
                oneString = matcher.group(2);
                tempValue = tempValue.replace(oneString, "");
                stringList.add(oneString);
                logInfo(new Object[] { "isLookLikeUserName(): split1 pattern = ", chineseThenCodePattern.pattern() });
                logInfo(new Object[] { "isLookLikeUserName(): split1 group = ", oneString });
            }
        }
        if (stringList.size() == 0)
        {
            matcher = codeThenChinesePattern.matcher(tempValue);
            if (matcher.find())
            {
                oneString = matcher.group(2);
                tempValue = tempValue.replace(oneString, "");
                stringList.add(oneString);
                logInfo(new Object[] { "isLookLikeUserName(): split2 pattern = ", codeThenChinesePattern.pattern() });
                logInfo(new Object[] { "isLookLikeUserName(): split2 group = ", oneString });
            }
        }
        if (stringList.size() == 0)
        {
            int gap = -1;
            String lastMatch = null;
            matcher = trailingAddressPattern.matcher(tempValue);
            // The loop leaves gap and lastMatch at the final match, so only the text after the
            // last address-style code is taken.
            while (matcher.find())
            {
                gap = matcher.start();
                lastMatch = matcher.group();
            }
            if ((gap >= 0) && (lastMatch != null))
            {
                String maybeUserName = tempValue.substring(gap + lastMatch.length());
                stringList.add(maybeUserName);
                tempValue = tempValue.substring(0, gap + lastMatch.length());
                logInfo(new Object[] { "isLookLikeUserName(): split3 pattern = ", trailingAddressPattern.pattern() });
                logInfo(new Object[] { "isLookLikeUserName(): split3 maybeUserName = ", maybeUserName });
            }
        }
        logInfo(new Object[] { "isLookLikeUserName(): value = ", tempValue });
        logInfo(new Object[] { "isLookLikeUserName(): stringList = ", stringList });
        Iterator<String> iterator;
        if (!isCandidateName(tempValue))
        {
            iterator = stringList.iterator();
            while (iterator.hasNext())
            {
                part = iterator.next();
                if (isCandidateName(part))
                {
                    logInfo(new Object[] { "isLookLikeUserName(): isCandidateNameOrSecretName(", part, ") = ", Boolean.valueOf(true) });
                    looksLike = true;
                    break;
                }
            }
        }
        else
        {
            looksLike = true;
            logInfo(new Object[] { "isLookLikeUserName(): isCandidateNameOrSecretName(tempValue) = ", Boolean.valueOf(true) });
        }
        return looksLike;
    }

    /**
     * Defaults the index to 0, so the old key's stored index moves to the new key.
     */
    private void moveKey(final String oldKey, final String newKey, final String newValueKey, final String newValue)
    {
        moveKey(oldKey, newKey, newValueKey, newValue, Integer.valueOf(0));
    }

    private void moveKey(final String oldKey, final String newKey, final String newValueKey, final String newValue, final Integer index)
    {
        moveKey(oldKey, newKey, newValueKey, newValue, null, index);
    }

    /**
     * Builds a fresh one-value ValueSet, so the old entry's other values and its hint are not
     * carried over; the shorter overloads pass a null hint.
     */
    private void moveKey(final String oldKey, final String newKey, final String newValueKey, final String newValue, final String hint, final Integer index)
    {
        List<String> values = new ArrayList(1);
        values.add(newValue);
        ValueSet valueSet = new ValueSet(newValueKey, newKey, values, true, false, "", 1);
        valueSet.setHint(hint);
        moveEntry(oldKey, newKey, newValueKey, valueSet, index);
    }

    // an index of 0 means: take over the index stored for the old key
    private void moveEntry(final String oldKey, final String newKey, final String newValueKey, final ValueSet valueSet, Integer index)
    {
        if (newValueKey != null) {
            valueSet.setKey(newValueKey);
        }
        this.items.remove(oldKey);
        // Any entry already under newKey is replaced.
        this.items.put(newKey, valueSet);
        Map<String, Integer> locations = this.state.getScores();
        if (index.intValue() == 0) {
            // If the old key had no score, remove returns null, and the new key keeps whatever
            // score it already had.
            index = locations.remove(oldKey);
        }
        if (index != null) {
            locations.put(newKey, index);
        }
    }

    private boolean isCandidateName(final String name)
    {
        // A name passes through isName, or failing that, as a masked name that matches the whole
        // string.
        boolean candidate = isName(name);
        if ((!candidate) && (maskedNamePattern.matcher(name).matches())) {
            candidate = true;
        }
        return candidate;
    }

    private boolean isNearEndingOfSms(final String key, final int gap)
    {
        boolean ending = false;
        if ((this.items != null) && (this.items.get(key) != null))
        {
            List<String> valueList = this.items.get(key).getValues();
            if ((valueList != null) && (!valueList.isEmpty()))
            {
                // Only the first value is checked, and indexOf finds its first occurrence, so a
                // value that also appears earlier in the text is measured at that earlier spot.
                String value = valueList.get(0);
                int position = this.originalText.indexOf(value);
                // A value at position 0, or not found (-1), never counts as near the end. For
                // example, with a 60-character originalText and gap 10, a 6-character value at 45
                // ends at 51 >= 50, so it is near the end. Positions come from originalText, not
                // text.
                if ((position > 0) && (position + value.length() >= this.originalText.length() - gap)) {
                    ending = true;
                }
            }
        }
        return ending;
    }

    private void logInfo(final Object... args)
    {
        if (verbose)
        {
            for (Object arg : args) {
                System.out.print(arg.toString());
            }
            System.out.println("");
        }
    }

    /**
     * Writes the parts on one line to System.err, only when debugEnabled is set; the checks use it
     * to report why they rejected.
     */
    private void logError(final String... args)
    {
        if (debugEnabled)
        {
            for (String arg : args) {
                System.err.print(arg);
            }
            System.err.println("");
        }
    }

    /**
     * When verbose is set, prints each entry's key, defined key, values and hint; postProcess
     * calls it after every step.
     */
    private void printResult()
    {
        if (verbose)
        {
            System.out.println("------------------------ result object -------------------------");
            for (Map.Entry<String, ValueSet> entry : this.items.entrySet())
            {
                String key = entry.getKey();
                ValueSet valueSet = entry.getValue();
                String defKey = valueSet.getKey();
                System.out.println("Key-Value:  " + key + " (def-key: " + defKey + ") : " + valueSet.getValues().toString());
                if (valueSet.getHint() != null) {
                    System.out.println("      tag:  " + valueSet.getHint());
                }
                System.out.println(" ");
            }
        }
    }

    /**
     * Holds re-keyed entries and their indexes until flushTo copies them into items and the
     * state scores.
     */
    static class ResultCollector
    {
        /**
         * Keyed by the new item key; adding the same key twice keeps the later ValueSet and index.
         */
        Map<String, ValueSet> resultMap = new HashMap();

        Map<String, Integer> resultIndexMap = new HashMap();

        public ResultCollector() {}

        public void add(String key, ValueSet valueSet, Integer index)
        {
            // The ValueSet's show text is set to the key it will be stored under.
            valueSet.setShowText(key);
            this.resultMap.put(key, valueSet);
            this.resultIndexMap.put(key, index);
        }

        /**
         * Overwrites any entries with the same key in the target map and scores. Both staging maps
         * are then cleared, so the next use starts empty.
         */
        public void flushTo(Map<String, ValueSet> targetMap, Recognition targetIndex)
        {
            targetMap.putAll(this.resultMap);
            targetIndex.getScores().putAll(this.resultIndexMap);
            this.resultMap.clear();
            this.resultIndexMap.clear();
        }
    }
}
