/*
 * Supplies the credit-repayment settings for CalendarCardParser: the card type codes, the labels
 * that mark a start date, no end labels, a reminder name and an alarm offset. buildTitle takes the
 * first non-empty due-date field, strips a trailing "前", adds "前还款" and then the amount due. The
 * result is null when neither a date nor an amount is found.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

/**
 * 日历卡片-最后还款日
 */
public class RepaymentReminderCard extends CalendarCardParser {

    private static final String[] REPAY_DATE_LABELS = new String[]{"到期还款日", "最后还款日", "本期还款日", "本期到期还款日"};
    private static final String[] REPAY_DATE_AND_AMOUNT_LABELS = new String[]{"到期还款日", "最后还款日", "本期还款日", "本期到期还款日", "应还金额"};
    private static final String[] REPAY_TYPE_CODES = new String[]{"0FFF73FF", "0FFF83FF", "0FFF84FF", "0FFF85FF"};

    @Override
    protected String[] getFormattedTypes() {
        // Returns a clone, so callers cannot change the shared static array.
        return REPAY_TYPE_CODES.clone();
    }

    @Override
    protected String[] getStartKeys() {
        return REPAY_DATE_LABELS.clone();
    }

    @Override
    protected String buildTitle(CardBase cardBase) {
        StringBuilder sb = new StringBuilder();
        String part1 = null, part3 = null;
        // Only the date labels are tried, in array order, and the first non-empty value wins. The
        // final amount label is left for the separate lookup below.
        for (int i = 0; i < REPAY_DATE_AND_AMOUNT_LABELS.length - 1; i++) {
            String k = REPAY_DATE_AND_AMOUNT_LABELS[i];
            part1 = getCardValue(cardBase, k);
            if (!TextUtils.isEmpty(part1)) {
                break;
            }
        }
        // "6月8日前" becomes "6月8日". With an amount of "356.20元" the title reads "6月8日 前还款 356.20元".
        if (part1 != null && part1.length() > 0 && part1.endsWith("前")) {
            part1 = part1.substring(0, part1.length() - 1);
        }

        if (!TextUtils.isEmpty(part1)) {
            sb = sb.append(part1).append(" ").append("前还款").append(" ");
        }
        String lastKey = REPAY_DATE_AND_AMOUNT_LABELS[REPAY_DATE_AND_AMOUNT_LABELS.length - 1];
        part3 = getCardValue(cardBase, lastKey);
        if (!TextUtils.isEmpty(part3)) {
            sb.append(part3);
        }
        // When only the amount is present, the title is the amount alone with no date text.
        if (TextUtils.isEmpty(part3) && TextUtils.isEmpty(part1)) {
            return null;
        }
        return sb.toString();
    }

    @Override
    protected String[] getEndKeys() {
        // Returns an empty array, so these cards have no end-date labels.
        return new String[0];
    }

    @Override
    protected String getReminderName() {
        return "还款提醒";
    }

    @Override
    protected long getAlarmOffset() {
        // 60*6 evaluates to 360.
        return 60*6;
    }
}
