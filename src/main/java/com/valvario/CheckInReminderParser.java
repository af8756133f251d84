/*
 * Configures calendar reminders for hotel check-in cards of two types. The check-in time gives the
 * start, the check-out time gives the end, and the title is built from the check-in time and the
 * hotel name.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

public class CheckInReminderParser extends CalendarCardParser {

	private static final String[] stayKeys = new String[]{"入住时间","酒店名"};
	private static final String[] checkInTimeKeys = new String[]{"入住时间"};
	private static final String[] checkOutTimeKeys = new String[]{"离店时间"};
	
	private static final String[] typeCodes = new String[]{
		"09FF1BFF","09FF50FF"
		};
	
	@Override
	protected String[] getFormattedTypes() {
		return typeCodes.clone();
	}

	@Override
	protected String[] getStartKeys() {
		return checkInTimeKeys.clone();
	}

	@Override
	protected String[] getEndKeys() {
		return checkOutTimeKeys.clone();
	}

	@Override
	protected String buildTitle(CardBase card) {
		StringBuilder stringBuilder = new StringBuilder();
		// Example: check-in "14:00" and hotel "某酒店" give "14:00 入住 某酒店". With only a hotel name
		// the title is just the name, and with neither field it is null.
		String key = stayKeys[0];
		String checkInTime = getCardValue(card, key);

		String key2 = stayKeys[1];
		String checkInName = getCardValue(card, key2);
		
		if(TextUtils.isEmpty(checkInTime) && TextUtils.isEmpty(checkInName)){
			return null;
		}
		
		if(!TextUtils.isEmpty(checkInTime)){
			stringBuilder = stringBuilder.append(checkInTime).append(" ").append("入住").append(" ");
		}
		if(!TextUtils.isEmpty(checkInName)){
			stringBuilder.append(checkInName);
		}
		return stringBuilder.toString();
	}

	@Override
	protected String getReminderName() {
		return "入住提醒";
	}
}
