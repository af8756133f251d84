/*
 * Supplies the loan-repayment settings that CalendarCardParser asks for: the card type codes it
 * handles, the labels that mark a start date, no end labels, a reminder name and an alarm offset.
 * buildTitle takes the first non-empty due-date field, drops a trailing "前", appends "前还款", and
 * then appends the amount due.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

/**
 * 日历卡片-贷款还款日
 */
public class LoanRepaymentCard extends CalendarCardParser {

    private static final String[] LOAN_DATE_LABELS = new String[]{"贷款还款日", "到期还款日", "本期还款日", "本期到期还款日"};
    private static final String[] LOAN_DATE_AND_AMOUNT_LABELS = new String[]{"贷款还款日", "到期还款日", "本期还款日", "本期到期还款日", "应还金额"};
    private static final String[] LOAN_TYPE_CODES = new String[]{"0FFF06FF", "0FFF07FF", "0FFF08FF"};
    @Override
    protected String[] getFormattedTypes() {
        // Returns a clone, so a caller that edits the array cannot change the shared static codes.
        return LOAN_TYPE_CODES.clone();
    }

    @Override
    protected String[] getStartKeys() {
        return LOAN_DATE_LABELS.clone();
    }

    @Override
    protected String buildTitle(CardBase cardBase) {
        StringBuilder sb = new StringBuilder();
        String part1 = null, part3 = null;
        // The loop stops one entry short, so the amount label is never tried as a date. The first
        // non-empty date wins.
        for (int i = 0; i < LOAN_DATE_AND_AMOUNT_LABELS.length - 1; i++) {
            String k = LOAN_DATE_AND_AMOUNT_LABELS[i];
            part1 = getCardValue(cardBase, k);
            if (!TextUtils.isEmpty(part1)) {
                break;
            }
        }
        // For example, "5月20日前" becomes "5月20日". With an amount of "1200.00元" the title is "5月20日
        // 前还款 1200.00元".
        if (part1 != null && part1.length() > 0 && part1.endsWith("前")) {
            part1 = part1.substring(0, part1.length() - 1);
        }

        if (!TextUtils.isEmpty(part1)) {
            sb = sb.append(part1).append(" ").append("前还款").append(" ");
        }
        String lastKey = LOAN_DATE_AND_AMOUNT_LABELS[LOAN_DATE_AND_AMOUNT_LABELS.length - 1];
        part3 = getCardValue(cardBase, lastKey);
        if (!TextUtils.isEmpty(part3)) {
            sb.append(part3);
        }
        // Returns null when there is neither a date nor an amount. When only the amount is found,
        // the title is just the amount.
        if (TextUtils.isEmpty(part3) && TextUtils.isEmpty(part1)) {
            return null;
        }
        return sb.toString();
    }

    @Override
    protected String[] getEndKeys() {
        return new String[0];
    }

    @Override
    protected String getReminderName() {
        return "还贷提醒";
    }

    @Override
    protected long getAlarmOffset() {
        // 60*6 evaluates to 360.
        return 60*6;
    }
}
