/*
 * Calendar reminder settings for cards of one type code, with a single start key, no end key, an
 * alarm offset fixed at 360, and a title made from that key's value followed by a fixed suffix.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

public class PickupCarReminder extends CalendarCardParser
{
	private static final String[] pickupTimeKeys = new String[] {
		"\u53d6\u8f66\u65f6\u95f4",
	};

	private static final String[] pickupTypeCodes = new String[] {
		"01FFB4FF",
	};
	
	@Override
	protected String[] getEndKeys() {
		return new String[] {};
	}
	
	@Override
	protected String[] getFormattedTypes() {
		return pickupTypeCodes.clone();
	}

	@Override
	protected String[] getStartKeys() {
		return pickupTimeKeys.clone();
	}

	@Override
	protected String getReminderName() 
	{
		return "取车提醒";
	}
	
	@Override
	protected String buildTitle(CardBase cb)
	{
		StringBuilder builder = new StringBuilder();
		String pickupTime = getCardValue(cb, pickupTimeKeys[0]);
		// An empty or missing value gives no title; otherwise value T gives "T " followed by the
		// suffix.
		if (TextUtils.isEmpty(pickupTime))
			return null;
		else {
			return builder.append(pickupTime).append(" ")
					.append("取车").toString();
		}
	}

	@Override
	protected long getAlarmOffset() {
		return 360;
	}

}
