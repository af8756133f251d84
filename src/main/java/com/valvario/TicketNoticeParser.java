/*
 * Extracts fields from ticket and booking notices. The constructor registers travel brand names as
 * excluded words. onBeforeParse cuts promotional and courtesy tails, turns connective phrases into
 * blank separators, and normalizes dates, amounts and HTML entities. postProcess runs the base
 * step, then cleans the first value of each item by dropping unpaired brackets, one trailing
 * separator and surrounding whitespace. removeEmptyItems is overridden to do nothing.
 */
package com.valvario;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TicketNoticeParser extends TextExtractor {
    public static String orderNumber = "订单号";
    public static String verificationCode = "验证码";
    public static String eTicket = "电子票";
    public static String consumptionCode = "消费码";
    public static String groupBuyContent = "团购内容";
    public static String useDate = "使用日期";
    public static String quantity = "数量";
    public static String validity = "有效期";
    public static String pickupLocation = "取票地点";
    public static String unitPrice = "单价";
    public static String cancelReason = "取消原因";
    public static String ticketType = "票型";
    public static String paymentReminder = "付款提醒";
    public static String tip = "提示";
    public static String departureTime = "出发时间";
    public static String booker = "预订人";
    public static String pickupTime = "取票时间";
    public static String refundArrivalTime = "退款到账时间";
    public static String amount = "金额";
    public static String orderHoldTime = "订单保留时间";
    public static String refundRequestAmount = "申请退款金额";
    public static String bookingPhone = "预订手机号";
    public static String pickupVoucherCode = "取票凭证码";


    /**
     * Each pattern matches one innermost pair of its bracket kind with non-empty content;
     * stripBracketPairs keeps these matches and deletes stray brackets of that kind.
     */
    private static Pattern parenPattern = Pattern.compile("\\([^\\(\\)]+\\)");
    private static Pattern bracketPattern = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static Pattern anglePattern = Pattern.compile("<[^<>]+>");
    private static Pattern bracePattern = Pattern.compile("\\{[^\\{\\}]+\\}");

    /**
     * Constructs an instance of TicketNoticeParser
     */
    public TicketNoticeParser(String text) {
        super(text);
        // Every comma-separated brand name is added to excludedWords.
        TicketNoticeParser.this.brand = "同程旅游,同程网,同程,途牛,途牛网,途牛旅游,途牛旅游网,阿里旅行,阿里旅行·去啊,阿里旅行去啊,阿里旅行网";
        Collections.addAll(TicketNoticeParser.this.excludedWords, this.brand.split(","));
    }


    @Override
    public void onBeforeParse() {
        // Since "." stops at line breaks and "$" is the end of input, a courtesy phrase is cut to
        // the end only when it lies on the last line.
        text = text.replaceAll("(?:感谢|欢迎|敬[请表]|您可|祝您|谢谢).*$", "");
        text = text.replaceAll("(编辑).*$", " ");
        text = text.replaceAll("邀您.*$", " ");
        text = text.replaceAll("若[因要您未已非].*$", " ");
        // Connective phrases become runs of spaces, which split the text into separate segments
        // instead of joining neighbouring fields.
        text = text.replaceAll("如遇", "  ");
        text = text.replaceAll("如届时", "   ");
        text = text.replaceAll("如行程(变更|变动|取消)?", "   ");
        text = text.replaceAll("如需", "  ");
        text = text.replaceAll("如有", "  ");
        text = text.replaceAll("可在", "  ");
        text = text.replaceAll("逾期未支?付.*将被?取消", " ");
        text = text.replaceAll("(?:(?:微信)?(?:关注|绑定?)|可加).*$", "");
        text = text.replaceAll("(登[陆录]).*$", "");
        text = text.replaceAll("搜索微信公众号.*$", "");
        text = text.replaceAll("点击.*服务", "");
        // Removes the spaces around the year, month and day parts of a numeric date.
        text = text.replaceAll("([0-9]+) 年 ?([0-9]+) 月 ?([0-9]+) ?日", "$1年$2月$3日");
        text = text.replaceAll("([0-9]+月) ([0-9]+日)", "$1$2");
        // 2019-09-0421:32:50
        text = text.replaceAll("([0-9]{4})-([0-9]{2})-([0-9]{2})([0-9]{2}):([0-9]{2}):([0-9]{2})", "$1-$2-$3 $4:$5:$6");
        // 40 元
        text = text.replaceAll("(?<=[0-9]) 元", "元");
        text = text.replaceAll("景区景区", "景区");
        // "的订单" is blanked unless "号", "将" or "会" follows, so "的订单号" stays intact.
        text = text.replaceAll("的订单(?![号将会])", "   ");
        text = text.replaceAll("入园截止时间为", "       ");
        text = text.replaceAll("将被?取消", "    ");

        // The trailing ";" is optional, so "&quot" without it is decoded too.
        text = text.replaceAll("&quot;?", "\"");
        text = text.replaceAll("&lt;?", "<");
        text = text.replaceAll("&gt;?", ">");

        // (一门通票开抢)
        text = text.replaceAll("\\([^\\(\\)]+(开抢|抢购)\\)", "");
        // (限量20个)

        text = text.replaceAll("\\(限量\\d+(张|个|套|份)?\\)", "");
        // {订票就送礼品}
        text = text.replaceAll("\\{?订票就?送礼品\\}?", "");
    }


    /**
     * 后期处理
     */


    @Override
    public void postProcess() {
        // Only the first value of each item is cleaned. Trimming runs last, so "abc, " keeps its
        // comma: the separator check sees the trailing space, not the ",".
        super.postProcess();
        for (Map.Entry<String, ValueSet> entry : items.entrySet()) {
            List<String> values = entry.getValue().getValues();
            values.set(0, trimSpaces(trimTrailingSeparator(removeUnpairedBrackets(values.get(0)))));
        }
    }

    /**
     * 去除string中不成对的括号
     */
    private String removeUnpairedBrackets(String value) {
        // Each bracket kind is handled separately, one after another, so a stray "]" inside a
        // valid "(...)" pair is still removed in the second pass.
        value = stripBracketPairs(value, parenPattern, "\\(|\\)");
        value = stripBracketPairs(value, bracketPattern, "\\[|\\]");
        value = stripBracketPairs(value, anglePattern, "<|>");
        value = stripBracketPairs(value, bracePattern, "\\{|\\}");


        return value;
    }

    /**
     * Keeps the first innermost pair intact and recurses on the text before and after it; a
     * segment with no pair loses every bracket of this kind. Example: "a(b)c)" gives "a(b)c". With
     * "((x))", only "(x)" survives, because the outer brackets fall into pair-less segments.
     */
    private String stripBracketPairs(String s, Pattern pattern, String bracketRegex) {
        StringBuilder sb = new StringBuilder();

        Matcher m = pattern.matcher(s);

        if (m.find()) {
            int start = m.start();
            int end = m.end();
            String entry = s.substring(0, start);
            String suffix = s.substring(end, s.length());
            sb.append(stripBracketPairs(entry, pattern, bracketRegex));
            sb.append(m.group());
            sb.append(stripBracketPairs(suffix, pattern, bracketRegex));
        } else {
            sb.append(s.replaceAll(bracketRegex, ""));
        }

        return sb.toString();
    }


    /**
     * The empty override means no item is ever filtered out for this parser.
     */
    @Override
    public void removeEmptyItems() {
        // 不做额外过滤
    }

    /**
     * 去除尾部的","或"-"
     */
    private String trimTrailingSeparator(String s) {

        // Only one character is removed, so "abc,-" becomes "abc,". A trailing "景区" after ")" or
        // "]" is dropped only if another "景区" remains, e.g. "X景区(A)景区" gives "X景区(A)".
        if (s.endsWith(",") || s.endsWith("-")) {
            s = s.substring(0, s.length() - 1);
        } else if (s.endsWith(")景区") || s.endsWith("]景区")) {
            String temp = s.substring(0, s.length() - 2);
            if (temp.contains("景区")) {
                s = temp;
            }
        }
        return s;
    }

    private String trimSpaces(String s) {
        return s.trim();

    }


}
