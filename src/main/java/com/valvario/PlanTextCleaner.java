/*
 * Cleans and checks the text of plan-usage text messages. The constructor registers the static
 * rule arrays and size limits with BaseExtractor. normalize rewrites the raw body before key/value
 * pairs are parsed from it. refineMap then repairs keys and values, removes some entries and makes
 * repeated keys unique. checkMapRules returns an error code when the refined map fails the
 * structural checks or when the head text still holds numbers that no value or key accounts for.
 * hasBalancedBrackets is shared by both map methods.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 套餐用量短信的文本清理与键值校验规则。
 */
public class PlanTextCleaner extends BaseExtractor {

	/**
	 * Registered through addDenoisePatterns. Most rules end in ".*$", so a match drops everything
	 * from the trigger phrase to the end. Others remove only a bounded span, such as a bracketed
	 * note, a link or a lookahead-limited clause. Lookbehinds keep a phrase when it follows a
	 * given context, for example inside an open parenthesis.
	 */
	private static final String[] cutRules = {
            "掌厅APP.*$", "(?:可|[如若]未|只要|流量包|套餐)(?:订购|办理|开通|定制).*$", "送福利.*$", "为配合.*$","不够用就订.*$","需要.*$",
            "开展中.*$", "特此提醒.*$", "狂欢节.*$", "若想.*$", "恭喜您.*$", "还不如.*$",
            "[可请](?:多?获|连续|升级为|领取|预存|设置|发送|直拨|办理|查询更多).*$","取消提醒.*$",
            "具体以月结账单为准(?!.{1,30}已经使?用).*$", "现在?(?:预存|办理).*$", "登[陆录].*$", "掌厅(?:APP|客户端).*$",
            "小贴士.*$", "以上(?:手机|资费).*$", "实际以每月出帐为准.*$", "[^\\.,;:!]*退订.*$", "详细(?!如下).*$",
            "就选.*$", "预计.*$", "如需(?:以下|升级|办理|查询|订购|定制|退订).*$", "下载地址.*$", "关注.*$", "敬请.*$",
            "更多(?:服务|信息).*$", "快速查.*$", "提供多种.*$", "流流顺.*$", "(?<!单曲)推荐.*$", "办理(?:其他|业务).*$",
            "(?:实时|话费)查询.*$", "点击.*?(?=(?:截[止至]|$))", "点这里.*$", "抽奖.*$", "随时查.*$", "预防.*$",
            "为庆祝.*$", "为表感谢.*$", "发指令.*$", "(?<!\\([^\\)]{0,50})首次.*$", "您符合.*$", 
            "预售开始.*$", "请您放心.*$", "即日起.*$", "(?<!以上.{0,5})[即就]可.*$", 
            "(?<!\\()[若如][未您若].*$", "(?<=区域统付)不?指定用户(?:,不?指定[\\u4e00-\\u9fa5]{2})?(?:,不?指定[\\u4e00-\\u9fa5]{2})?(?:,不?指定[\\u4e00-\\u9fa5]{2})?",
            "签到.*$", "若想了解.*$", "请回代码.*$", "(?<!\\([^\\)]{0,50})以后.*$", "(?:指定|任[意一])档次.*$", "为避免.*$", "免费领.*$", "获取.*$", "可立即.*$", 
            "下载(?![\\)）]).*$", "[【\\[][^\\]】]*详情.*$", "详情(?!(?:如下|[\\]为：:]|请)).*$", "超出套餐后资费.*$", 
            "(?<=[;；\\.。])[\\[【]温馨提示.*$", "编辑短信.*$", "发愁.*$", "为了让您.*$", "您已订购[^,\\.:;!]+,?请.*$", 
            "提供多种(?:自助)?服务.*$", "了解(?:.{2})?资讯.*$", "[a-zA-Z0-9]+\\s开通.*$", "\\d+特惠[^,;:!]+,?回复.+?查看.*$", 
            "订购[^,;:!]+,?即.*$", "订购[^,;:!]+,?(?:.{2})?划算畅无忧.*$", "营业厅办.*$", "回复序号.*$", "\\*温馨提示.*$",
            "便捷查.*$", "领取.*$", "\\[[a-zA-Z0-9]+订购流量不花钱.*$", "\\d+元30M[、,]\\d+元\\d+M.+?回复.*$",
            "未订购.*$", "\\d+元=.*$", "即将.*$",  "您已成功参加.*$", "次月起.*$", "(?<!套餐)剩余.{0,2}如下[^剩余]*$",
            "使用.{0,2}如下[^用总量剩余]*$", "为您省到话费了.*$", "欢迎您.*$", "上述内容.*$", "\\[最新优惠\\].*$",
            "(?<!如)申请.*$", "欢迎.*$", "使用.{0,2}达到.*$", "送您一张.{2}卡.*$", "若订购.*$", "参[与加].*$", "说明.*$",
            "特别提醒.*$", "客户端.*$", "温馨提[醒示]:?使用.*$", "预开通.*$","[^\\.,;!]*消费满.*$","[可请]拨打.*?(?=[;\\.])",
            "(?:今天|现在|[当本下次]月)(?:订购|申请|开通|办理)(?!的).*$", "买手机.*$", "为您提供.*$", "\\[\\d+(?::\\d+|天|日|月)?\\-\\d+(?::\\d+|天|日|月)\\]",
            "请在\\d+分钟内.*$", ",一天一元\\d+m.*$", "(?<=[,\\.:;MmBbKkGg] ?)约等于[\\d\\.]+.*?(?=[,\\.;])", "\\(1M=1024K\\)",
            "[\\[【]含.+?[\\]】]", "(?<=\\d[Kk][Bb]?)\\([\\d\\.]+MB\\)", "\\([^\\)\\(]*\\d+月含[^\\)\\(]*?\\)",
            "仅?供参考(?!.{1,30}已经使?用).*$", "(?:回复?|发送?)[^\\.,;:!]+.?(?:查看|开通|订购|办理|领取|兑换|定制).+?(?=(?:情况如下|尊敬的|(?:其他|语音|流量|上网)类|$))",
            "更多.{2}服务回复[^\\.,;:!]+", "[^\\.,;:!]+不够用?.+?(?:月底自动取消|无需重复办理|开通长期有效|按.{1,2}收取费用)", 
            "回复:.*$", "无需重复办理",
            "[^\\.,;:!]*(?:开通|办理|订购|定制)[^\\.,;:!]*,?请回复[^,\\.;!]+", "[^\\.,;:!]*详情请回复[^\\.,;!]+",
            "建议.+?(?=(?:(?:其他|语音|流量|上网)类|截(?:止|至)[到于]?|$))", "[^\\.,;:!]+(?:直接发送|发送到|更实惠)[^\\.,;:!]+",
            "请以.+?(?=(?:尊敬的|各项套餐|$))", "[^\\.,;:!]+约占.+?\\d+%[^\\.,;:!]*",
            "发(?:短信|送)?[a-zA-Z0-9]{0,9}(?:至|到|可|开通)[^\\.,;:!]+", "(?:2/)?3/4G", "为了避免[^\\.,;:!]+",
            "套餐超出部分(?:使用量)?将按相应套餐或标准资费收费", "(?<=闲时)\\(.+?\\)", "[^\\.,;:!]*按套餐内资费标准收取",
            "您未开通.+?,使用.+?按照\\d+元.+?扣费", "[,:]?包括本地[、,]省内[、,]省际", 
            "[,:]?不分运营商", "[\\.,;:]\\d元/月", "可享受缓停机服务[,\\.;]",
            "套餐流量可用于2.3.4G网络", "手机终端到手机终端","更多.{2}套餐请发送[a-zA-Z0-9]+到\\d+(?:免费)?了解",
            "开通套餐后.{2}更优惠","具体[^\\.,;:!]+","\\d{4}年\\d{1,2}月起,?套餐流量(?:当月)?不清零","和聚宝送您\\d+元体验金",
            "统计时间延迟\\d+小时[^\\.,;:!]+","您(?:最?近|过去).个?月的平均消费为[\\d\\.]+元", "您可享受[^\\.,;:!]+的专享服务",
            "自\\d+年\\d+月\\d+日(?:零|\\d+)时起，2/3/4G套餐外流量(?:[\\(（].+?[\\)）])?统一下调至[\\d\\.]+元/MB",
            "(?:为您提供)?10分满意的服务(?:,?是我们的目标)?",
            "感谢您的[^\\.,;:!]+","非港澳台地区","[^,;:!\\.]*未使用完,?自动清零","\\[?第\\d+(?:/\\d+)?页\\]?", "[^\\.,;:!]+封顶",
            "如您套餐外.{2}再次达到.*$","开通[^,;:!]+.?当月立即生效,?次月自动取消.*$",
            "[^,;:!\\.]+还可获赠.*$","[^,;:\\.!]*[仅只]需.*$","[^,;:!\\.]+仅\\d+元.*$","\\d+日前换卡当月赠送,?\\d+日及以后换卡次月赠送.*$",
            "\\d+个档次.*$","[^,;:!\\.]+升档计费.*$","[^,;:!]+,?(?<!\\()原价.*$",
            "\\d+元话费每周抽.*$","[^,;:!]+可享受[\\d\\.]+折优惠.*$","[^,;:!\\.]+加量降价[\\d\\.]+折优?惠.*$","[\\d\\.]+元可用\\d.*$",
            "就有机会.*$","并自动向.*$","超出套餐费用不足.*$", "成功推荐.*$","[充存]\\d+元得\\d+元.*$","充值满\\d+元.*$",
            "存\\d+元话费,?送.*$","充值\\d+元可.*$","单笔满\\d+元.*$","凡在.*$" ,"即享受.*$","推出.*$",
            "还可享单笔最高\\d+元充值优惠.*$","预约成功.*$" ,"就有.*$", "[^\\.,;:!]低至.*$",
            "每天花\\d+元.*$","您符合.*$", "[^\\.,;:!]升级至.*$", "费用明细.*$", "加入.*$", "下月生效的套餐.*$" ,"凭此短信.*$",
            "升档至.*$" ,"立即拥有.*$","享\\d+折.*$" ,"套餐外.{2}(?:累计)?达到[^,:;!]+,?(?:即[^,;:!]+时,?)?可.*$" ,"套餐外.{2}单价由.*$",
            "为(?:方便|节约).*$","限时最后.*$","新套餐更适合您.*$",
            "最高赠送.*$","[^\\.,;:!]+以内[^\\.,;:!]+封顶.*$","暂未能查到本月剩余(?:免费)?.{2}套餐信息","[^\\.,;:!]+先按照.*$", 
            "为了节省.*$","未达赠送.*$", "诚邀您.*$","更划算.*$","按照(?:.{2})?兑换规则.*$","(?<!余额)用完后.*$","没有(?:订购|办理)[^\\.,;:!\\]]+","\\([^\\)]*?如申请.*?\\)",
            "流量.{1,2}超.{1,2}发送?[A-Za-z0-9]+[到至].*$","\\([^\\)]*?\\([^\\(\\)]*?\\)[^\\(\\)]*?,[^\\(\\)]*?\\)",
            "!(?:\\[[^\\[\\]]+\\[[^\\[\\]]+\\][^\\[\\]]+\\]|\\[[^\\[\\]]+\\])\\s如需以下服务,.*$","劲爆超低流量.*元.*GB.*天有效.*$","\\[约\"惠\"一夏\\].*$","^\\[新品任.*$",
            "[\\d\\.]+元秒杀[1234]G流量.*$", "(?:http[s]?|wap|www)[0-9a-zA-Z%/\\-\\.?&:]+","升级成为\\dG会员","享\\d+GB国内流量及会员权益"
    };

    /**
     * The single rule is anchored at the start of the text and is registered through
     * addBlockPatterns.
     */
    private static final String[] prefixRules = {
            "^955"
    };

    /**
     * Registered through addKeywordPatterns; the rules are unanchored except the ones starting
     * with "^".
     */
    private static final String[] ignoreRules = {
            "(?:流量|[账帐]单|话费|余额|生效|优惠)(?:.{2})?提醒", "已经?到[账帐]", "流量越用越有量", "^账单查询", 
            "(?<!\\()(?:[日时]起|次月|已经|当月|立即|当日|自动|默认|已|\\d日|内|\\d月)生效", "已申请预约转入", 
            "(?:正在|将)(?:订购|申请|开通|办理|定制)", "资费(?:是|为|如下|标准|信息[为是]?|介绍(?:如下)?)[:：]", "已自动升级",  "套餐生效期间", 
            "将于[^\\.,;:!]+生效", "车险", "司机", "套餐随.+生效", "警方提示", "市民反应", "参加的.{2,15}活动", 
            "为您(?:办理|开通|订购|申请|定制)", "上线啦", "(?:办理|开通|订购|申请|定制)了", "使用达到", "今日阅读", 
            "人民检察院", "成功", "已于.+?划入[帐账]户", 
            "办理的[^,;:!]+?有效期自.+?至", "于.+?扣减\\d+积分", "无[需须]办理", "默认开通", "^[^\\.,;:!]+起[,;:!]", 
            "使用\\d+个?月", "先按", "(?<!已)达到?\\d", "计费周期",
            "本期", "还不如", "近.个?月平均使用", "最高", "办理(?:地点|方式)", "使用[^,;:!\\.]*(?:以上).*[即就]可", "推送",
            "话费(?:信息)?(?:定期)?提醒", "医保卡", "VIP卡", 
            "已开通.*?生效", "优惠提醒服务", "自.*?起计算", "本宽带权益以实际地址"
    };

    private static final String[] reminderRules = {
            "流量提醒", "账单提醒", "余额提醒"
    };

    /**
     * The backslash must stay first: escapeRegex applies these in order, so escaping it later
     * would double the backslashes added for the other characters.
     */
    private static final String[] regexMetaChars = {
        "\\", "(", ")", "-", ".", "+",
        "/", "[", "]", "?", "*", "|"
    };

    /**
     * Labels in the order refineMap tries them when collapsing a key that repeats the end of the
     * previous value.
     */
    private final String[] summaryLabels = {
            "优惠总和", "已使用", "还剩"
    };

    /**
     * Hands the config to BaseExtractor, then sets count and length bounds of 2 to 35 items, keys
     * up to 40 characters and values of 1 to 50 characters. It then registers the four rule
     * arrays.
     */
    public PlanTextCleaner(RuleGroup config) { super(config);
        setMinItemCount2(2);
        setMaxItemCount(35);
        setMaxKeyLength(40);
        setMinValueLength(1);
        setMaxValueLength(50);

        addDenoisePatterns(cutRules);
        addBlockPatterns(prefixRules);
        addKeywordPatterns(ignoreRules);
        addMenuNames(reminderRules);
    }

    @Override
    public ErrorResult checkInput(String head, String content) { return ResultCode.NORMAL; }

    @Override
    public String normalize(String head, String body) {
        // Whitespace survives only between two digits. In "剩余 50 MB", the space after 余 is not
        // preceded by a digit, and the space before M is not followed by one, so the result is
        // "剩余50MB"; "1 2" stays as it is.
        body = body.replaceAll("(?:(?<!\\d)\\s+|\\s++(?!\\d))", "");
        body = body.replaceAll("\\{", "(").replaceAll("\\}", ")");
        body = body.replaceAll("主[、,]副卡", "主副卡");
        body = body.replaceAll("长[、,]市话", "长市话");
        body = body.replaceAll("(?<=时长):总时长(?=\\d)", "");
        body = body.replaceAll("(?<=[、,\\.;:])短信?[、,]彩信", "短彩信");
        body = body.replaceAll("(?<![,\\.])总共是", "共");
        body = body.replaceAll("\\(有效期以资费有效期为准\\)", "");
        body = body.replaceAll("2,3,4G,剩余", "2/3/4G剩余");

        // Removes explanatory parentheses that start with a listed word or hold a date or digit
        // list, plus "[包含…]" notes. Up to two inner parenthesized groups inside such a parenthesis
        // are allowed.
        Pattern fullBracket = Pattern.compile("\\((?:包?含|叠加|其中|下半月|按|上月结转\\d|[^\\)\\(]*国内2G/3G/4G流量|超出|单位|\\d{4}-\\d{2}|首月|合约期内|每月赠送|[^\\)\\(]*\\d,\\d,\\d)[^\\)\\(]*(?:\\(.+?\\))?[^\\)\\(]*(?:\\(.+?\\))?[^\\)\\(]*\\)|\\[包含.+?\\]");
        if (fullBracket.matcher(body).find()) {
            body = body.replaceAll("\\((?:包?含|叠加|其中|下半月|按|上月结转\\d|[^\\)\\(]*国内2G/3G/4G流量|超出|单位|\\d{4}-\\d{2}|首月|合约期内|每月赠送|[^\\)\\(]*\\d,\\d,\\d)[^\\)\\(]*(?:\\(.+?\\))?[^\\)\\(]*(?:\\(.+?\\))?[^\\)\\(]*\\)|\\[包含.+?\\]", "");
        }

        Pattern feePattern = Pattern.compile("[\\d\\.]+元/(?:(?i)MGP(?!RS)|[mMkKgG][bB]?|兆(?:字节)?|T|元|分钟?|小时|秒|条|个(?!月)(?:T|M)?)");
        Pattern feePatternQuoted = Pattern.compile("(?:\\([^\\)]*[\\d\\.]+元/(?:(?i)MGP(?!RS)|[mMkKgG][bB]?|兆(?:字节)?|T|元|分钟?|小时|秒|条|个(?!月)(?:T|M)?).*\\)|\\\"[^\\\"]*[\\d\\.]+元/(?:(?i)MGP(?!RS)|[mMkKgG][bB]?|兆(?:字节)?|T|元|分钟?|小时|秒|条|个(?!月)(?:T|M)?)[^\\\"]*\\\":)");
        // Unit prices such as "0.29元/MB" are stripped only when no price appears inside
        // parentheses or in a quoted label ending in a colon. Even then, a price after 按/按照, a
        // dot, a digit or an overage phrase is kept.
        if (feePattern.matcher(body).find() && !feePatternQuoted.matcher(body).find()) {
            body = body.replaceAll("(?<!(?:按照?|\\.|\\d|超出资费|超出后?|超出部分))[\\d\\.]+元/(?:(?i)MGP(?!RS)|[mMkKgG][bB]?|兆(?:字节)?|T|元|分钟?|小时|秒|条|个(?!月)(?:T|M)?)", "");
        }

        // Runs only when the body has at least two single-digit list markers ("1," … "2,", or
        // ".1." … ".2.").
        Pattern commaPattern = Pattern.compile("(?:(?<!\\d)\\d,.+?(?<!\\d)\\d,|[\\.;,:\\]]\\d\\.(?!\\d).+?[\\.;,:\\]]\\d\\.(?!\\d))");
        if (commaPattern.matcher(body).find()) {
            // Rewrites each marker as ";n," so items split cleanly. For example, "套餐1,语音100分钟2,流量"
            // becomes "套餐;1,语音100分钟;2,流量"; the digits of 100 are skipped because they follow a
            // digit.
            body = body.replaceAll("((?<![\\d总余])\\d(?=,)|(?<=[\\.;,:\\]])\\d(?=\\.(?!\\d)))[,\\.]", ";$1,");
        }

        return body;
    }

    @Override
    public LinkedHashMap<String, String> refineMap(LinkedHashMap<String, String> parsedItems, String head) {
        // Entries are rebuilt into a new ordered map, so the incoming map is only read.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        Set<String> seenKeys = new HashSet<>();
        Iterator<Map.Entry<String, String>> iter = parsedItems.entrySet().iterator();

        Pattern riskValuePattern = Pattern.compile("(?:如下|情况|套餐费\\d+元/月|^(?:语音|上网|话费|短信|各项|各类|(?i)WLAN|\\d+)套餐$|以上|^\\d+元/月$)");
        Pattern resetKeyPattern = Pattern.compile("套餐套餐$");
        Pattern bulletPattern = Pattern.compile("^\\.");
        Pattern gLevelPattern = Pattern.compile("^[2345]G$");
        Pattern bulletNumPattern = Pattern.compile("^\\d[\\.、。,\\)]$");
        Pattern namePattern = Pattern.compile("漫游[主被]叫[\\u4e00-\\u9fa5]{2},[\\u4e00-\\u9fa5]{2}");
        Pattern bracketPattern = Pattern.compile("^\\[[\\d\\.]+(?:(?i)MGP(?!RS)|[mMkKgG][bB]?|兆(?:字节)?|%|T|元|分钟?|小时|秒|条|个(?!月)(?:T|M)?)\\]");
        Pattern usageKeyPattern = Pattern.compile("^.+(?:使用情况如下)?[，,:：；;]您?(?:[本当]月)?(?:套餐)?(?:优惠)?(?:总[量计和]|[已未]?使用|剩余?|当月额度|免费|中?包含|超出|已用|还[有剩]|总流量)$");
        Pattern trailingKeyPattern = Pattern.compile("\\-已用$");
        Pattern prefixKeyPattern3 = Pattern.compile("包[括含]");

        // prevKey and trimmedValue hold the last stored key and its trimmed value, for the prefix
        // checks further down.
        String prevKey = "";
        String trimmedValue = "";
        String longestCutoff = "";




        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String rawVal = entry.getValue();
            String rawKey = entry.getKey();

            // Entries keyed "客户" are dropped outright.
            if ("客户".equals(rawKey.trim())) { continue; }

            if (rawVal.startsWith("￥") && rawVal.endsWith(".")) {
                rawVal = rawVal.replaceAll("\\.$", "");
            }

            // For plan-name entries, values that are only headings such as "如下", "以上" or "语音套餐"
            // are skipped. A doubled trailing 套餐 is cut once, so "XX套餐套餐" becomes "XX套餐".
            if ("套餐名称".equals(rawKey.trim())) {
                if (riskValuePattern.matcher(rawVal).find()) continue;
                if (resetKeyPattern.matcher(rawVal.trim()).find()) {
                    rawVal = rawVal.replaceAll("套餐\\s*$", "");
                }
                rawVal = rawVal.replaceAll("^[\\u4e00-\\u9fa5]{2}类", "").replaceAll("^00M[Bb]?", "");
            }

            // Values that are stray list bullets are dropped: a leading dot, "1." or "2)". A bare
            // "4G" is also dropped unless the key ends in 剩余 or 已使用, where it is a real reading.
            if (bulletPattern.matcher(rawVal).find()) continue;
            if (gLevelPattern.matcher(rawVal).find() && !rawKey.endsWith("剩余") && !rawKey.endsWith("已使用")) continue;
            if (bulletNumPattern.matcher(rawVal).find()) continue;
            // Strips a leading item number like "(1)" or "12)" from the value.
            rawVal = rawVal.replaceAll("^[\\(（]?\\d{1,2}[\\)）]", "");

            // A closing parenthesis at the end with no opening one before it is cut, so "50MB)"
            // becomes "50MB".
            Pattern trailingParenPattern = Pattern.compile("^[^\\(（]+[\\)）]\\s*$");
            if (trailingParenPattern.matcher(rawVal).find()) {
                rawVal = rawVal.replaceAll("[\\)）]\\s*$", "");
            }

            rawVal = rawVal.replaceAll("[_-]$", "");

            // Joins split usage keys: "国内流量,剩余" becomes "国内流量剩余", and the "使用情况如下," prefix of the
            // tail is removed as well.
            if (usageKeyPattern.matcher(rawKey.trim()).find()) {
                rawKey = rawKey.replaceAll("(?:使用情况如下)?[,，:：；;]您?", "");
            }

            if (trailingKeyPattern.matcher(rawKey.trim()).find()) {
                rawKey = rawKey.replaceAll("\\-(?=已用)", "");
            }

            if (prefixKeyPattern3.matcher(rawKey.trim()).find()) {
                rawKey = rawKey.replaceAll("[:,]", "");
            }

            rawKey = rawKey.replaceAll("^[\\-:的]", "");
            rawKey = rawKey.replaceAll("\\\"", "");
            // Drops parenthesized asides in keys that contain a separator.
            rawKey = rawKey.replaceAll("\\([^\\)]*[,;:].*?\\)", "");

            if (namePattern.matcher(rawKey).find()) {
                rawKey = rawKey.replaceAll(",", "");
            }

            // A trailing 为 is cut. A leading 含/包含 is cut unless it is the whole key.
            rawKey = rawKey.replaceAll("为(?=(?:\\s*$))", "");
            rawKey = rawKey.replaceAll("^包?含(?!\\s*$)", "");

            // Removes a leading bracketed amount such as "[100MB]" from the key.
            if (bracketPattern.matcher(rawKey).find()) {
                rawKey = rawKey.replaceAll("^\\[[\\d\\.]+(?:(?i)MGP(?!RS)|[mMkKgG][bB]?|兆(?:字节)?|%|T|元|分钟?|小时|秒|条|个(?!月)(?:T|M)?)\\]", "");
            }

            // Square brackets in a value become parentheses, but only when they are properly
            // paired; brackets in a key are simply deleted.
            if (rawVal.indexOf('[') != -1 && hasBalancedBrackets(rawVal)) {
                rawVal = rawVal.replaceAll("\\[", "(").replaceAll("\\]", ")");
            }

            if (rawKey.indexOf('[') != -1 && hasBalancedBrackets(rawKey)) {
                rawKey = rawKey.replaceAll("\\[", "").replaceAll("\\]", "");
            }

            // If this key starts with the previous value, that previous entry was a mis-split and
            // is removed.
            if (!"".equals(prevKey) && rawKey.startsWith(trimmedValue)) {
                result.remove(prevKey);
            }
            // Collapses a key to a bare label when the key text before the label is a proper
            // suffix of the previous value. See replaceIfPrefixed.
            for (String label : summaryLabels) {
                rawKey = replaceIfPrefixed(trimmedValue, rawKey, label);
            }
            // The 包含 label is tried only for keys like "10元包含".
            if (RuleRegistry.compile("^\\d+元包含").matcher(rawKey).find()) {
                rawKey = replaceIfPrefixed(trimmedValue, rawKey, "包含");
            }

            // Repeated keys get trailing spaces until unique: "剩余", "剩余 ", "剩余  ". checkMapRules
            // trims these again to detect adjacent duplicates.
            String dedupKey = rawKey.trim();
            while (seenKeys.contains(dedupKey)) {
                dedupKey = dedupKey + " ";
            }

            if (seenKeys.add(dedupKey)) {
                trimmedValue = rawVal.trim();
                prevKey = dedupKey;
            }

            result.put(dedupKey, rawVal);
            longestCutoff = "";
        }

        // Collects every space-suffixed copy of 截止时间 and counts them.
        String cutKey = "截止时间";
        String candidate = "截止时间";
        int count = 0;

        while (result.containsKey(candidate)) {
            count++;
            if (longestCutoff.length() < result.get(candidate).length()) {
                longestCutoff = result.get(candidate);
            }
            candidate = candidate + " ";
        }

        // With two or more copies, the longest value is kept under the plain key and the numbered
        // copies are removed. The removal loop runs count times starting from one space, so the
        // last name it removes never existed.
        if (count > 1) {
            result.put("截止时间", longestCutoff);
        }

        for (int i = 0; i < count; i++) {
            cutKey = cutKey + " ";
            result.remove(cutKey);
        }

        return result;
    }

    /**
     * Returns suffix alone only when the text before it is non-empty and base ends with that text
     * and is longer. For example, base "套餐内国内流量" and text "国内流量已使用" give "已使用"; otherwise text is
     * returned unchanged.
     */
    private String replaceIfPrefixed(String base, String text, String suffix) {
        int idx = text.indexOf(suffix);
        if (idx == -1) return text;
        String before = text.substring(0, idx);
        if (!"".equals(before) && base.endsWith(before) && base.length() > before.length()) {
            return suffix;
        }
        return text;
    }

    @Override
    public ErrorResult checkMapRules(LinkedHashMap<String, String> map, String head) {
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();

        // Any key or value with unpaired brackets fails the whole map.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!hasBalancedBrackets(value)) return ErrorCodes.VALUE_ERROR;
            if (!hasBalancedBrackets(key.trim())) return ErrorCodes.VALUE_ERROR;
            keys.add(key);
            values.add(value);
        }

        Pattern usedRemainPattern = Pattern.compile("^(?:已使用|剩余|(?:[本当]月)?(?:剩余)?还[有剩])$");
        if (keys.size() > 0) {
            // A map may not start with a bare used/remaining key, and may not end with the plan
            // name.
            if (usedRemainPattern.matcher(keys.get(0).trim()).find()) {
                return ErrorCodes.VALUE_ERROR;
            }
            if ("套餐名称".equals(keys.get(keys.size() - 1).trim())) {
                return ErrorCodes.LAST_KEY_IS_PACKAGE_NAME;
            }
        }

        Pattern keyTypePattern = Pattern.compile("(?:已?使用|已用|剩余|剩|提示|(?<!语音)总量|已发送|累计|(?:已|还可以)享受)(?!费)|还[有剩]|套餐名称");
        int idx = 0;
        boolean hasUseRemain = false;

        // Compares each trimmed key with the next one, so padded duplicates from refineMap are
        // caught. At least one key must name usage, remaining amount, total or plan name.
        while (idx < keys.size()) {
            String currentKey = keys.get(idx).trim();
            String nextKey = "";
            idx++;

            if (idx < keys.size()) {
                nextKey = keys.get(idx).trim();
                if (currentKey.equals(nextKey)) return ErrorCodes.DUPLICATE_KEY;
            }

            if (keyTypePattern.matcher(currentKey).find()) {
                hasUseRemain = true;
            }
        }

        if (!hasUseRemain) {
            return ErrorCodes.MISSING_KEY;
        }

        // Each value, and each key containing a digit, is reduced to a segment without separators
        // and without parenthesized groups. The inner loop removes nested groups innermost first,
        // so "(a(b)c)" takes two passes.
        List<String> segments = new ArrayList<>();
        Pattern bracketNestedPattern = Pattern.compile("\\([^\\(]+\\)");

        for (String value : values) {
            String segment = value.replaceAll("[_:,;]", "");
            while (bracketNestedPattern.matcher(segment).find()) {
                segment = segment.replaceAll("\\([^\\(]+\\)", "");
            }
            segments.add(segment);
        }

        for (String key : keys) {
            Pattern digitPattern = Pattern.compile("\\d");
            if (digitPattern.matcher(key.trim()).find()) {
                String segment = key.replaceAll("[_:,;]", "");
                while (bracketNestedPattern.matcher(segment).find()) {
                    segment = segment.replaceAll("\\([^\\(]+\\)", "");
                }
                segments.add(segment);
            }
        }

        // Sorted with SegmentComparator before removal; the order decides which occurrence
        // replaceFirst takes from the head.
        Collections.sort(segments, new SegmentComparator(this));

        // The head gets the same bracket and separator stripping. Each escaped segment is then
        // removed once, and network labels like "4G" are dropped.
        String composed = head.replaceAll("\\[.+?\\]", "").replaceAll("(?:_|:|,|;)", "");
        while (bracketNestedPattern.matcher(composed).find()) {
            composed = composed.replaceAll("\\([^\\(]+\\)", "");
        }

        for (String segment : segments) {
            String escaped = escapeRegex(segment.trim());
            composed = composed.replaceFirst(escaped, "");
        }

        composed = composed.replaceAll("[2345]G(?![Bb])", "");

        // Any number with a unit still left, for example "20MB", means a figure in the head was
        // not captured by the map.
        Pattern incompleteValuePattern = Pattern.compile("\\d+[\\(（]?(?:[Gg][bB]|[mMkK][bB]?|兆(?:字节)?|元|分钟|小时|个(?!月)(?:T|M))(?!/)[\\)）]?");
        if (incompleteValuePattern.matcher(composed).find()) {
            return ErrorCodes.VALUE_INCOMPLETE;
        }

        // The outer loop runs only for step 2. It compares each pair of keys with the following
        // pair, and fails only when both pairs are "已使用","剩余". Maps with fewer than four keys skip
        // the loop.
        for (int step = 2; step <= 2; step++) {
            for (int i = 0; i <= keys.size() - step * 2; i++) {
                String left = "";
                String right = "";

                for (int j = 0; j < step; j++) {
                    left += keys.get(i + j).trim() + "X";
                    right += keys.get(step + i + j).trim() + "X";
                }

                if (left.equals(right) && "已使用X剩余X".equals(left)) {
                    return ErrorCodes.DUPLICATE_KEY;
                }
            }
        }

        return ResultCode.NORMAL;
    }

    /**
     * 检查值的括号匹配。
     * 用括号栈，括号成对才合法。
     */
    private static boolean hasBalancedBrackets(String value) {
        // Opening brackets are pushed; a closing one must match the top. "([)]" therefore fails on
        // ')', and an empty string passes.
        LinkedList<Character> stack = new LinkedList<>();
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '(' || value.charAt(i) == '[') stack.push(value.charAt(i));
            if (value.charAt(i) == ')' || value.charAt(i) == ']') {
                if (stack.isEmpty()) return false;
                if (value.charAt(i) == ')' && stack.peek() == '(') stack.pop();
                else if (value.charAt(i) == ']' && stack.peek() == '[') stack.pop();
                else return false;
            }
        }
        return stack.isEmpty();
    }

    /**
     * The escaped text makes replaceFirst match the segment literally.
     */
    private static String escapeRegex(String key) {
        for (int i = 0; i < regexMetaChars.length; i++) {
            key = key.replace(regexMetaChars[i], "\\" + regexMetaChars[i]);
        }
        return key;
    }

    /**
     * Text is returned unchanged; checkInput above likewise always returns NORMAL.
     */
    @Override
    public String restoreText(String head, String text) { return text; }
}
