/*
 * Calendar parser for points-expiry cards with formatted type 0FFF4AFF. It reads the single 到期时间
 * value and titles the reminder "<value> 积分到期", or returns null when that value is empty. It does
 * not override the alarm offset, so it inherits whatever its base class provides.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

public class PointsExpiryParser extends CalendarCardParser {
	private static final String[] labelKeywords = {"到期时间"};
	private static final String[] codes = {"0FFF4AFF"};

	@Override
	protected String[] getFormattedTypes() {
		return codes.clone();
	}

	@Override
	protected String[] getStartKeys() {
		return labelKeywords.clone();
	}

	@Override
	protected String buildTitle(CardBase card) {
		StringBuilder sb = new StringBuilder();
		String value = getCardValue(card, labelKeywords[0]);
		if (!TextUtils.isEmpty(value)) {
			sb.append(value)
					.append(" ")
					.append("积分到期");
		} else {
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
		return "到期提醒";
	}

}
