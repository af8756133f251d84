/*
 * Extracts transaction messages. The constructor sets value-length limits and registers noise and
 * keyword patterns. normalize rewrites bracketed amounts, and refineMap cleans and de-duplicates
 * the extracted key-value map. checkMapRules then accepts the map only if it has an amount, no
 * duplicated account, time or amount key, and either an account or at least four fields.
 */
package com.valvario;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TransactionParser extends BaseExtractor {
    /**
     * 金额信息key 当有这些key时,认为匹配到可用交易金额信息
     */
    private static final String amountKeys[] = new String[] {
            "未知金额",
            "捷信金额",
            "零扣金额",
            "卡通金额",
            "农村低保金额",
            "卷烟金额",
            "赎回金额",
            "银行转证券金额",
            "国工金额",
            "泰康金额",
            "POS个人金额",
            "学费金额",
            "定转活金额",
            "联手金额",
            "营业金额",
            "ZFB金额",
            "本年金额",
            "理财金额",
            "百糯通知金额",
            "掌银账户金额",
            "劳保费金额",
            "短信费金额",
            "团险金额"
    };

    /**
     * 忽略匹配
     */
    private static final String[] ignoredPatterns = new String[] {
            "消费满[\\d\\.]+元.*$",
            "询\\d+.*$",
            "回复.*$",
            "下载.*$",
            "\\d+元秒杀.*$",
            "请拨.*$",
            "将于\\d",
    };

    /**
     * 关键词匹配
     */
    private static final String[] keywordPatterns2 = new String[] {
            "已成功签约",
            "当期应还款金额",
            "应归还贷款",
            "可分期金额",
            "贷款第\\d+期",
            "确保.{0,30}余额充足",
            "已(?:成功)?足[够额][扣还]款",
            "分期产品已受理",
            "应还款金?额",
            "申请使用人民币分\\d+期偿还",
            "剩余应还",
            "分期.?成功",
            "成功办理",
            "办理成功",
            "应自动还款[\\d\\.]+元",
            "未还款金额.[\\d\\.]+元",
            "本[期月](?:还款金额|还应还款)",
            "自动(还款.[\\d\\.]+元(?!至尾号)|扣款失败)",
            "(?:现已|已经)逾期",
            "均可.*",
            "请\\d+日内回复.*",
            "已受理.{0,30}申请",
            "额度变更为",
            "导致失败",
            "预授权冻结资金已确认",
            "(?:[\\d\\.]+(?:元(?:人民币)?|港币|美元)|交易|优抚打卡|(?:取现|消费|交易)(?:RMB|人民币)\\d[0-9\\.]*)(?:未成功|失败|已?撤销|已?取消)",
            "交易(?:未|不)成功",
            "存[入有]足[够额]的?(?:资金|金额|款项)",
            "以免逾期影响征信",
            "密码错误",
            "未达到您约定的",
            "交易失败",
            "结清贷款",
            "将有.*欠款即将到期",
            "利息费用",
            "每期还款额",
            "收款人未在期限内进行收款",
            "(?<!转账转出\\[|发生一笔代发|地税|一卡通)社保(?!发放|缴费)",
            "取现未成功",
            "信用卡(?:激活成功|尚未激活|额度变现金)",
            "我行已冻结",
            "贷款[^,\\.]+发放",
            "金额为\\d+(?:\\.\\d+)?元的贷款",
            "编号\\d+的贷款",
            "预计还款金额为",
            "欠款拖欠已达",
            "请审批[\\u4e00-\\u9fa5]{0,4}业务",
            "因交易金额大或笔数过多未成功",
            "请及时存款",
            "由于[\\u4e00-\\u9fa5]+,执行失败",
            "存款为余额",
            "分期申请失败",
            "额度不足而?失败",
            "余额不足.未能扣款成功",
            "转账[0-9\\.]+元至活期\\+",
            "摘要:(撤销|[\\u4e00-\\u9fa5]{2,4}汇款失败)",
            "POS收入\\(撤销\\)",
            "因未输入密码而失败"
    };


    /**
     * Sets minimum and maximum value lengths to 1 and 38 and registers the noise and keyword
     * pattern lists with the base extractor.
     */
    public TransactionParser(RuleGroup rules) {
        super(rules);
        this.setMinValueLength(1);
        this.addDenoisePatterns(ignoredPatterns);
        this.addKeywordPatterns(keywordPatterns2);
        this.setMaxValueLength(38);
    }

    @Override
    public String normalize(String key, String value) {
        // Moves a trailing 元 inside the brackets, so [人民币100.00]元 becomes [人民币100.00元]; other
        // values pass unchanged.
        value = value.replaceAll("\\[(人民币[\\d\\.]+)\\](元)","\\[$1$2\\]");
        return value;
    }

    @Override
    public LinkedHashMap<String, String> refineMap(LinkedHashMap<String, String> matchMaps, String originalContent) {
        Iterator<Map.Entry<String, String>> itor = matchMaps.entrySet().iterator();
        // Repeated time captures carry growing trailing spaces; each removal adds a space to the
        // expected key, so 交易时间 with one space and then with two are dropped in map order.
        String lastKey = "交易时间 ";
        boolean bExist =false;
        while (itor.hasNext()) {
            Map.Entry<String, String> entry = itor.next();
            CurrencyCleaner.stripCurrencyPrefixOfEntry(entry);
            if (entry.getKey().equals("卡类型") && entry.getValue().equals("银行卡")) {
                itor.remove();
            }
            if (entry.getKey().equals("交易金额") && entry.getValue().length()<2) {
                itor.remove();
            }
            for (String value : amountKeys) {
                if (value.equals(entry.getKey()) && entry.getValue().length() < 2) {
                    itor.remove();
                }
            }
            if (entry.getKey().equals("交易类型") && entry.getValue().matches(".*(?<!转出)一笔(?!工资交易).*")) {
                itor.remove();
                // Records that a 交易类型 was dropped so a spaced duplicate can take its place below.
                bExist = true;
            }
            // Setting the value through the entry is not a structural change, so the iterator
            // stays valid.
            if (entry.getValue().endsWith(",") || entry.getValue().endsWith(".")) {
                entry.setValue(entry.getValue().replaceAll("[,\\.]$", ""));
            }
            if (entry.getKey().equals(lastKey)) {
                itor.remove();
                lastKey = lastKey + " ";
            }
        }


        String transType = matchMaps.get("交易类型");
        // A 交易类型 longer than six characters is treated as transaction content and moved under
        // Keys.transactionContent, at the end of the map.
        if (null != transType && transType.length() > 6) {
            matchMaps.remove("交易类型");
            matchMaps.put(Keys.transactionContent, transType);
        }
        // When 交易类型 was dropped or moved and none remains, the copy captured under 交易类型 with a
        // trailing space is promoted to the plain key.
        if (bExist && matchMaps.get("交易类型")==null) {
            String transType2 = matchMaps.get("交易类型 ");
            if (null != transType2) {
                matchMaps.remove("交易类型 ");
                matchMaps.put("交易类型", transType2);
            }
        }
        return matchMaps;
    }

    /**
     * 是否包括交易金额
     */
    private boolean containsAmountKey(LinkedHashMap<String, String> matchMaps) {
        boolean result = false;
        if (matchMaps != null) {
            for (String key : amountKeys) {
                if (matchMaps.containsKey(key)) {
                    return true;
                }
            }
        }
        return result;
    }

    @Override
    public ErrorResult checkMapRules(LinkedHashMap<String, String> matchMaps, String content) {
        // An amount may come from 交易金额 or any key in amountKeys.
        if (!matchMaps.containsKey("交易金额") && !containsAmountKey(matchMaps)) {
            return TrainErrorCodes.missingTradeAmount;
        }
        // A trailing space on a key marks a second capture of the same field and is reported as a
        // duplicate; with no duplicates, fewer than four fields pass only if an account is among
        // them.
        if (matchMaps.containsKey("账号 ")) {
            return TrainErrorCodes.duplicateAccount;
        } else if (matchMaps.containsKey("交易时间 ")) {
            return TrainErrorCodes.duplicateTradeTime;
        } else if (matchMaps.containsKey("账号 ")) {
            return TrainErrorCodes.duplicateAccount;
        } else if (matchMaps.containsKey("交易金额 ")) {
            return TrainErrorCodes.duplicateTradeAmount;
        } else if (matchMaps.size() < 4 && !matchMaps.containsKey("账号")) {
            return TrainErrorCodes.missingAccount;
        }

        return TrainErrorCodes.NORMAL;
    }


    /**
     * Applies no pre-check; every input is accepted.
     */
    @Override
    public ErrorResult checkInput(String phoneno, String originalContent) {
        return TrainErrorCodes.NORMAL;
    }

    @Override
    public String restoreText(String msgContent, String originalContent) {
        return msgContent;
    }
}
