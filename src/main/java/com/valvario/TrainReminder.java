/*
 * Calendar reminder settings for cards of four type codes. Start times come from either of two
 * keys and the end time from a third key, and adjustTime leaves the start unchanged. The title
 * begins with a fixed word and appends the values of trainKeys[0], a time value and trainKeys[3]
 * when each is present.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

public class TrainReminder extends CalendarCardParser
{
	private static final String[] trainKeys = new String[] {
		"\u8f66\u6b21",
		"\u51fa\u53d1\u65f6\u95f4",
		"\u53d1\u8f66\u65f6\u95f4",
		"\u51fa\u53d1\u5730",
	};
	
	private static final String[] departTimeKeys = new String[] {
		"\u51fa\u53d1\u65f6\u95f4",
		"\u53d1\u8f66\u65f6\u95f4",
	};
	
	private static final String[] arriveTimeKeys = new String[] {
		"\u5230\u8fbe\u65f6\u95f4",
	};
	
	private static final String[] trainTypeCodes = new String[] {
		"06FF39FF",
		"06FF3DFF",
		"06FF3FFF",
		"06FF89FF",
	};
	
	@Override
	protected String[] getFormattedTypes() {
		return trainTypeCodes.clone();
	}

	@Override
	protected String[] getStartKeys() {
		return departTimeKeys.clone();
	}
	
	@Override
	protected String[] getEndKeys() {
		return arriveTimeKeys.clone();
	}

	@Override
	protected String getReminderName() {
		return "乘车提醒";
	}

	@Override
	protected String buildTitle(CardBase cb) 
	{
		StringBuilder builder = new StringBuilder();
		String number = getCardValue(cb, trainKeys[0]);
		String time = getCardValue(cb, trainKeys[1]);
		// The title time falls back from trainKeys[1] to trainKeys[2], which are the same two keys
		// used as start keys.
		if (TextUtils.isEmpty(time)) {
			time = getCardValue(cb, trainKeys[2]);
		}
		String site = getCardValue(cb, trainKeys[3]);
		
		
		// Returns null only when all three values are empty. Each present value is followed by a
		// space, and the last value also by a fixed suffix. For example, number N with no time and
		// place P gives the fixed word, then " N P ", then the suffix.
		if (TextUtils.isEmpty(number) && TextUtils.isEmpty(time) && TextUtils.isEmpty(site)) {
			return null;
		} else {
			builder = builder.append("\u706b\u8f66").append(" ");
			if (!TextUtils.isEmpty(number)) {
				builder = builder.append(number).append(" ");
			}
			if (!TextUtils.isEmpty(time)) {
				builder = builder.append(time).append(" ");
			}
			if (!TextUtils.isEmpty(site)) {
				builder = builder.append(site).append(" ")
						.append("\u51fa\u53d1");
			}
			return builder.toString();
		}
	}

	@Override
	protected long adjustTime(long startTime)
	{
		// The start time is used as is, unlike MovieReminder, which shifts it.
		return startTime;
	}
}
