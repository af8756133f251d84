/*
 * Calendar parser for payment-deadline cards. It accepts four formatted-type codes, starts on any
 * of three payment-date labels, has no end keys, and titles the reminder with the due date
 * followed by 前缴费.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

public class PaymentDeadlineParser extends CalendarCardParser {
	private static final String[] paymentKeywords = {"缴费截止日", "缴费到期日", "缴费日期"};
	private static final String[] codes = {"0DFF0DFF", "0DFF59FF", "0DFF60FF", "0DFF84FF"};

	@Override
	protected String[] getFormattedTypes() {
		// Returns a copy so callers cannot alter the shared static array.
		return codes.clone();
	}

	@Override
	protected String[] getStartKeys() {
		return paymentKeywords.clone();
	}

	@Override
	protected String buildTitle(CardBase card) {
		StringBuilder sb = new StringBuilder();
		String value = null;
		// Labels are tried in array order and the first non-empty value wins; with none, the title
		// is null.
		for (String keyword : paymentKeywords) {
			value = getCardValue(card, keyword);
			if (!TextUtils.isEmpty(value)) break;
		}
		if (TextUtils.isEmpty(value)) return null;

		if (!TextUtils.isEmpty(value)) {
			sb.append(value).append(" ").append("前缴费");
		}
		return sb.toString();
	}

	@Override
	protected String[] getEndKeys() {
		return new String[0];
	}

	@Override
	protected String getReminderName() {
		return "缴费提醒";
	}

	@Override
	protected long getAlarmOffset() {
		// Evaluates to 360, in whatever unit the base class applies to this offset.
		return 6 * 60;
	}

}
