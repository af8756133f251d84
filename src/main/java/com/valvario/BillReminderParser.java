/*
 * A bill reminder parser that leaves all extraction to BaseExtractor with its rule group. Every
 * check here reports NORMAL and every text or map step hands its input back unchanged, so nothing
 * is rejected or altered at this level.
 */
package com.valvario;

import java.util.LinkedHashMap;

/**
 * The operator's bill reminder (账单提醒): the generic key-value extraction with no extra checks.
 */
public class BillReminderParser extends BaseExtractor {

    public BillReminderParser(RuleGroup ruleGroup) {
        super(ruleGroup);
    }

    @Override
    public ErrorResult checkInput(String sender, String text) {
        return ResultCode.NORMAL;
    }

    @Override
    public LinkedHashMap<String, String> refineMap(LinkedHashMap<String, String> map, String text) {
        return map;
    }

    @Override
    public ErrorResult checkMapRules(LinkedHashMap<String, String> map, String text) {
        return ResultCode.NORMAL;
    }

    @Override
    public String normalize(String sender, String text) {
        return text;
    }

    @Override
    public String restoreText(String sender, String text) {
        return text;
    }
}
