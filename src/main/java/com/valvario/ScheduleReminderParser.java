/*
 * Configures calendar reminders for one schedule card type. The start is looked up from the
 * reservation keys "预约时间" and "预约医院", no end keys are given, and the title is built from the
 * meeting-time and meeting-subject fields.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

public class ScheduleReminderParser extends CalendarCardParser {
	private static final String[] meetingKeys = new String[]{"会议时间","会议主题"};
	private static final String[] reservationKeys = new String[]{"预约时间","预约医院"};
	private static final String[] reservationTimeKeys = new String[]{"预约时间"};	
	private static final String[] typeCodes = new String[]{"0CFFB2FF"};

	@Override
	protected String[] getFormattedTypes() {
		return typeCodes.clone();
	}

	@Override
	protected String[] getStartKeys() {
		// Both reservation keys are passed as start keys.
		return reservationKeys.clone();
	}
	
	@Override
	protected String[] getEndKeys() {
		return new String[]{};
	}
	@Override
	protected String buildTitle(CardBase card) {
		StringBuilder stringBuilder = new StringBuilder();
		String key = meetingKeys[0];
		String meetingTime = getCardValue(card, key);
		
		String key2 = meetingKeys[1];
		String meetingTitle = getCardValue(card, key2);
		
		// Example: "10:00" and "复诊" give "10:00 复诊", and a title is returned when either part is
		// present. When both are empty the method returns null, even though the builder already
		// exists.
		if(!TextUtils.isEmpty(meetingTime)){
			stringBuilder.append(meetingTime).append(" ");
		}
		if(!TextUtils.isEmpty(meetingTitle)){
			stringBuilder.append(meetingTitle);
		}
		if(TextUtils.isEmpty(meetingTime) && TextUtils.isEmpty(meetingTitle)){
			return null;
		}
		return stringBuilder.toString();
	}
	
	@Override
	protected String getReminderName() {
		return "日程提醒";
	}
}
