/*
 * Tunes a BaseExtractor for SMS text by registering noise keywords in the constructor and
 * overriding its hooks. normalize cuts trailing boilerplate out of the message with regex
 * truncations. refineMap prunes the extracted map of duplicate keys, shorter or unwanted 截止时间
 * values and lone low-value keys. checkMapRules then rejects a map whose single key mentions 时间,
 * while checkInput and restoreText pass everything through.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmsKeywordFilter extends BaseExtractor {
    /**
     * Entries mix plain words with regular expressions (escaped brackets, [^,\\.]{1,} runs between
     * fixed words, a leading ^ anchor), so a new plain keyword containing metacharacters such as [
     * or . needs escaping.
     */
    private static final String[] noiseKeywords = {"国内上网流量", "用电地址", "用电", "快递", "外卖",
            "腾讯王卡", "其余账户", "物流", "等额划拔", "省内流量包", "电显示资费", "稽核厅", "一卡通", "全国套餐",
            "办理此资费", "已成功受理您的申请", "提醒阀值", "缴费周期调整", "临时信用额度调整", "车辆", "阿里云", "服务器",
            "德邦", "停车", "广场", "办理提醒", "温馨小贴士", "水费", "供电", "电力", "京东", "淘宝", "停电",
            "手机流量优惠系列套餐", "免费通话时长", "上月结转至本月流量", "流量提醒", "电信产品", "户名", "品牌资费成功变更为",
            "免费流量", "点击[^,\\.]{1,}并成功支付即有机会获赠[^,\\.]{1,}话费",
            "积分兑换话费有[^,\\.]{1,}优惠", "\\[服务提醒\\]", "\\[交话费,送好礼\\]", "\\[流量购\\]", "市民卡",
            "医保卡", "社保卡", "\\[优酷土豆\\]","^余额提醒"};

    public SmsKeywordFilter(RuleGroup config) {
        super(config);
        setMinItemCount(0);
        setMaxValueLength(50);
        setMinValueLength(1);
        addKeywordPatterns(noiseKeywords);
    }

    @Override
    public ErrorResult checkInput(String title, String text) {
        return ResultCode.NORMAL;
    }

    @Override
    public String normalize(String title, String text) {
        // Each pattern ends in .*, which does not cross line breaks, so a match deletes from the
        // phrase to the end of its own line and later lines survive.
        text = text.replaceAll("查询话费余额可拨打.*", "");
        text = text.replaceAll("查询上月话费可发送.*", "");
        text = text.replaceAll("查询话费请拨打.*", "");
        text = text.replaceAll("建议您拨打.*", "");
        text = text.replaceAll("([^\\u4e00-\\u9fa5]发送短信.*)", "");
        text = text.replaceAll("如不需要夜间.*", "");
        text = text.replaceAll("请回复.*", "");
        text = text.replaceAll("欠费超出.*", "");
        text = text.replaceAll("如您不需要该服务.*", "");
        text = text.replaceAll("如需费用查询.*", "");
        text = text.replaceAll("即日起至.*", "");
        text = text.replaceAll("免费发.*", "");
        text = text.replaceAll("我们百分努力.*", "");
        text = text.replaceAll("如您已参加.*", "");
        text = text.replaceAll("若您欠费停机3个月后仍未交清通信费用.*", "");
        text = text.replaceAll("回复:.*", "");
        text = text.replaceAll("回复以下代码.*", "");
        text = text.replaceAll("回复102查余额.*", "");
        text = text.replaceAll("您可发送JFHB.*", "");
        text = text.replaceAll("余额查询请直接登录.*", "");
        text = text.replaceAll("代理渠道进行充值.*", "");
        text = text.replaceAll("账户余额大于.*", "");
        text = text.replaceAll("分12月", "分");
        text = text.replaceAll("发送.{4,6}到.*", "");

        return text;
    }

    @Override
    public LinkedHashMap<String, String> refineMap(LinkedHashMap<String, String> items, String text) {
        if (items.size() == 0) {
            return items;
        }
        //移除相同属性下的相同结果
        Iterator<Map.Entry<String, String>> entries = items.entrySet().iterator();

        // Keys are copied out first so that removal from items happens after iteration ends, since
        // removing during the entry iterator would fail on concurrent modification.
        List<String> keyList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();

        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            String key = entry.getKey();
            String value = entry.getValue();
            keyList.add(key);
            valueList.add(value);
        }

        Set<String> set = new HashSet<>();
        for (int i = 0; i < keyList.size(); i++) {
            // Keys that are equal after trim count as duplicates and the first in insertion order
            // is kept, so with "截止时间" followed by "截止时间 " the second entry is removed.
            if (!set.add(keyList.get(i).trim())) {
                items.remove(keyList.get(i));
            }
        }
        set.clear();
        //有关key&value问题, 保留长度较长的key&value,去除重复的key&value
        int i = 0;
        String value = "";
        String key = "截止时间";
        // Walks the chain "截止时间", "截止时间 ", "截止时间  " while each key is present, counting the run in
        // i and keeping the longest value; the next loop removes every key in the run whose value
        // is shorter.
        while (items.containsKey(key)) {
            i++;
            if (value.length() < items.get(key).length()) {
                value = items.get(key);
            }
            key = key + " ";
        }
        key = "截止时间";
        for (int j = 0; j < i; j++) {
            if (items.get(key).length() < value.length()) {
                items.remove(key);
            }
            key = key + " ";
        }
        if (items.containsKey("截止时间") && (items.get("截止时间").contains("次日") || items.get("截止时间").contains("10086"))) {
            items.remove("截止时间");
        }
        //只有指定属性
        if (items.size() == 1) {
            if (items.containsKey("提示") ||
                    items.containsKey("手机号") ||
                    items.containsKey("有效期") ||
                    items.containsKey("缴费截止日")) {
                items.clear();
            }
        }
        return items;
    }

    @Override
    public ErrorResult checkMapRules(LinkedHashMap<String, String> items, String text) {
        // Fails only for a map of exactly one entry whose key contains 时间; larger maps and an
        // empty map return NORMAL.
        for (Map.Entry<String, String> entry : items.entrySet()) {
            String key = entry.getKey();
            //只有指定属性--时间
            if (items.size() == 1 && key.contains("时间")) {
                return ResultCode.MISSING_REQUIRED_VALUE;
            }
        }
        return ResultCode.NORMAL;
    }

    @Override
    public String restoreText(String title, String text) {
        return text;
    }
}
