/*
 * Configures calendar reminders for boarding cards through the overrides CalendarCardParser calls.
 * The departure-time field gives the event start and the arrival-time field gives its end. The
 * title joins the flight number, departure time and origin, and adjustTime passes its input
 * through unchanged.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

public class BoardingReminderParser extends CalendarCardParser {

	/**
	 * Public, unlike the other key arrays, so other classes can read it; getStartKeys returns a
	 * copy.
	 */
	public static final String[] departureTimeKeys = new String[]{ "起飞时间" };
	private static final String[] arrivalTimeKeys = new String[]{"到达时间"};
	private static final String[] flightInfoKeys = new String[]{"航班","起飞时间","出发地"};
	
	private static final String[] typeCodes = new String[]{
		"07FF37FF", "07FF43FF", "07FF87FF",
		"070387FF", "070437FF", "070442FF","070443FF",
		"070487FF",
		"070488FF", "07FF97FF", "070497FF"
		};

	@Override
	protected String[] getFormattedTypes() {
		// A clone is returned so callers cannot change the shared static array.
		return typeCodes.clone();
	}

	@Override
	protected String[] getStartKeys() {
		return departureTimeKeys.clone();
	}

	@Override
	protected String[] getEndKeys() {
		return arrivalTimeKeys.clone();
	}

	@Override
	protected String buildTitle(CardBase card) {
		StringBuilder stringBuilder = new StringBuilder();
		// Example: flight "CA1234", departure "08:30" and origin "北京" give "航班 CA1234 08:30 北京
		// 起飞". Only the flight number gets its key as a prefix. Empty parts are skipped, and null
		// is returned when all three are empty.
		String key = flightInfoKeys[0];
		String flight = getCardValue(card, key);

		String key2 = flightInfoKeys[1];
		String departureTimekey = getCardValue(card, key2);

		String key3 = flightInfoKeys[2];
		String adress_fromkey = getCardValue(card, key3);
		
		if(TextUtils.isEmpty(flight) && TextUtils.isEmpty(departureTimekey) && TextUtils.isEmpty(adress_fromkey)){
			return null;
		}
		if(!TextUtils.isEmpty(flight)){
			stringBuilder = stringBuilder.append(key).append(" ").append(flight).append(" ");
		}
		if(!TextUtils.isEmpty(departureTimekey)){
			stringBuilder = stringBuilder.append(departureTimekey).append(" ");
		}
		if(!TextUtils.isEmpty(adress_fromkey)){
			stringBuilder = stringBuilder.append(adress_fromkey).append(" ");
		}
		stringBuilder = stringBuilder.append("起飞");
		return stringBuilder.toString();
	}

	@Override
	protected long adjustTime(long time) {
		return time;
	}

	@Override
	protected String getReminderName() {
		return "登机提醒";
	}
}
