/*
 * Calendar reminder settings for the same type code as PickupCarReminder, but reading a different
 * start key. There is no end key, the alarm offset is fixed at 360, and the title is that key's
 * value followed by a fixed suffix.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

public class ReturnCarReminder extends CalendarCardParser
{
	private static final String[] returnTimeKeys = new String[] {
		"\u8fd8\u8f66\u65f6\u95f4",
	};
	
	private static final String[] returnTypeCodes = new String[] {
		"01FFB4FF",
	};
	@Override
	protected String[] getEndKeys() {
		return new String[] {};
	}
	
	@Override
	protected String[] getFormattedTypes() {
		return returnTypeCodes.clone();
	}

	@Override
	protected String[] getStartKeys() {
		return returnTimeKeys.clone();
	}

	@Override
	protected String getReminderName() {
		return "还车提醒";
	}
	
	@Override
	protected String buildTitle(CardBase cb) 
	{
		StringBuilder builder = new StringBuilder();
		String returnTime = getCardValue(cb, returnTimeKeys[0]);
		
		// An empty or missing value gives no title; otherwise value T gives "T " followed by the
		// suffix.
		if (TextUtils.isEmpty(returnTime))
			return null;
		else {
			return builder.append(returnTime).append(" ")
					.append("还车").toString();
		}
	}

	@Override
	protected long getAlarmOffset() {
		return 360;
	}
}
