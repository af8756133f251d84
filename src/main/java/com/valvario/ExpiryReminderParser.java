/*
 * Configures calendar reminders for expiry cards: the expiry-time field is the only start key, no
 * end keys are given, and the title is the expiry time followed by "到期".
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

public class ExpiryReminderParser extends CalendarCardParser {
	private static final String[] expiryTimeKeys = new String[]{"到期时间"};
	private static final String[] typeCodes = new String[]{
		"02FF1BFF", "02051BFF", "0BFF1BFF", "0B051BFF", 
		"04FF1BFF"
		};

	@Override
	protected String[] getFormattedTypes() {
		return typeCodes.clone();
	}

	@Override
	protected String[] getStartKeys() {
		return expiryTimeKeys.clone();
	}

	@Override
	protected String[] getEndKeys() {
		return new String[]{};
	}

	@Override
	protected String buildTitle(CardBase card) {
		StringBuilder stringBuilder = new StringBuilder();
		String key = expiryTimeKeys[0];
		String expiryTime = getCardValue(card, key);
		// An expiry value of "31号" gives the title "31号 到期"; an empty value gives a null title.
		if(!TextUtils.isEmpty(expiryTime)){
			stringBuilder = stringBuilder.append(expiryTime).append(" ").append("到期");
			return stringBuilder.toString();
		}
		return null;
	}

	@Override
	protected String getReminderName() {
		return "到期提醒";
	}
}
