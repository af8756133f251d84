/*
 * Calendar reminder settings for cinema cards of two type codes. The start time comes from one
 * key, there is no end key, the alarm offset is fixed at 60, and each start time goes through
 * addLeadTime.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

public class MovieReminder extends CalendarCardParser
{
	private static final String[] triggerKeys = new String[] {
		"03FF11FF",
		"030211FF",
	};
	
	private static final String[] viewTimeKeys = new String[] {
		"\u89c2\u5f71\u65f6\u95f4",
	};
	
	private static final String[] movieKeys = new String[] {
		"\u7535\u5f71\u540d",
		"\u89c2\u5f71\u65f6\u95f4",
		"\u7535\u5f71\u9662",
	};
	
	@Override
	protected String[] getStartKeys()
	{
		return viewTimeKeys.clone();
	}

	@Override
	protected String buildTitle(CardBase cb) 
	{
		StringBuilder builder = new StringBuilder();
		// movieKeys[1] is the same key as viewTimeKeys[0], so the title shows the same value that
		// the start time comes from.
		String movie = getCardValue(cb, movieKeys[0]);
		String time = getCardValue(cb, movieKeys[1]);
		String cinema = getCardValue(cb, movieKeys[2]);

		// Returns null only when all three values are empty. Only the movie is followed by a
		// space, so, for example, M, 19:00 and C give "M 19:00C".
		if (TextUtils.isEmpty(movie) && TextUtils.isEmpty(time) && TextUtils.isEmpty(cinema)) {
			return null;
		} else {
			if (!TextUtils.isEmpty(movie)) {
				builder = builder.append(movie).append(" ");
			}
			if (!TextUtils.isEmpty(time)) {
				builder = builder.append(time);
			}
			if (!TextUtils.isEmpty(cinema)) {
				builder = builder.append(cinema);
			}
			return builder.toString();
		}
	}

	@Override
	protected long getAlarmOffset()
	{
		return 60;
	}

	@Override
	protected String[] getFormattedTypes() {
		return triggerKeys.clone();
	}

	@Override
	protected String[] getEndKeys() {
		return new String[] {};
	}
	
	@Override
	protected long adjustTime(long startTime)
	{
		return addLeadTime(startTime);
	}
	
	@Override
	protected String getReminderName()
	{
		return "观影提醒";
	}
	
	// Shifts the time by 90 minutes; -1 when the time is not larger than that.
	private long addLeadTime(long time)
	{
		long oneHour = 3600 * 1000;
		// oneHour * 3 / 2 is 5,400,000 ms. For example, 10,000,000 becomes 15,400,000, while
		// 5,400,000 itself gives -1.
		if (time <= oneHour * 3 / 2) {
			return -1;
		} else {
			return time + oneHour * 3 / 2;
		}
	}
}
