/*
 * Supplies the validity-period settings for CalendarCardParser: one card type code, the date
 * labels used as start keys, no end keys and a reminder name. buildTitle joins the first non-empty
 * date value with the group-purchase content and returns null when both are empty.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

/**
 * 日历卡片-有效期
 */
public class ValidityDateCard extends CalendarCardParser {

    private static final String[] VALIDITY_LABELS = new String[]{"有效期", "使用日期", "使用时间"};
    private static final String[] VALIDITY_AND_GROUP_LABELS = new String[]{"有效期", "使用日期", "使用时间", "团购内容"};
    private static final String[] CARD_TYPE_CODES = new String[]{"08FFFFFF"};

    @Override
    protected String[] getFormattedTypes() {
        // Returns a clone, so callers cannot change the shared static array.
        return CARD_TYPE_CODES.clone();
    }

    @Override
    protected String[] getStartKeys() {
        return VALIDITY_LABELS.clone();
    }

    @Override
    protected String buildTitle(CardBase cardBase) {
        StringBuilder sb = new StringBuilder();
        String part1 = null, part2 = null;
        // Every label is looked up, even after a date is found. Only the first non-empty date is
        // kept, and the last label always fills part2.
        for (String k : VALIDITY_AND_GROUP_LABELS) {
            String part = null;
            // The final label is recognized by string equality with the array's last element,
            // which sends it to part2 instead of the date slot.
            if (!k.equals(VALIDITY_AND_GROUP_LABELS[VALIDITY_AND_GROUP_LABELS.length - 1])) {
                part = getCardValue(cardBase, k);
                // keep the first non-empty date value
                if (TextUtils.isEmpty(part1)) {
                    part1 = part;
                }
            } else {
                part = getCardValue(cardBase, k);
                part2 = part;
            }
        }
        if (TextUtils.isEmpty(part1) && TextUtils.isEmpty(part2)) {
            return null;
        }
        // For example, with an empty "有效期", "使用日期" of "6月1日" and "团购内容" of "双人餐", the title is
        // "6月1日 双人餐". With no date, the title is the content alone.
        if (!TextUtils.isEmpty(part1)) {
            sb.append(part1).append(" ");
        }
        if (!TextUtils.isEmpty(part2)) {
            sb.append(part2);
        }
        return sb.toString();
    }

    @Override
    protected String[] getEndKeys() {
        return new String[0];
    }

    @Override
    protected String getReminderName() {
        return "日程提醒";
    }
}
