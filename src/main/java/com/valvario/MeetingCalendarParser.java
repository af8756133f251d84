/*
 * Configures calendar reminders for meeting cards, taking the start from "会议时间" or "开始时间" with no
 * end keys. buildCalendarInfo is overridden to find an end time in three steps: the alt end-time
 * lookup, then adjustTime on the start, then the text after "至" in the matched words. The result
 * is filled into a CalenderInfo only when a start time was found.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.CalenderInfo;
import com.calrorix.android.smscard.CardBase;

//解析会议卡片
public class MeetingCalendarParser extends CalendarCardParser {
	public static final String[] meetingTimeKeys = new String[]{"会议时间","开始时间"};
	private static final String[] meetingKeys = new String[]{"会议时间","会议主题"};
	
	private static final String[] typeCodes = new String[]{"0CFFB0FF"};

	@Override
	protected String[] getFormattedTypes() {
		return typeCodes.clone();
	}

	@Override
	protected String[] getStartKeys() {
		return meetingTimeKeys.clone();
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
		
		// Example: time "14:00" and subject "周会" give "14:00 周会". The empty check comes after the
		// appends, and null is returned when both fields are empty.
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
	protected CalenderInfo buildCalendarInfo(CardBase card) {

		// Stores the card in the inherited field before the time lookups below.
		if(card != null)
			this.card = card;
		long start = getStartTime(card.getAllData());
		long end = getAltEndTime(card.getAllData());
		// A value of -1 means no time was found.
		if(end == -1L){//没有从keys获取到结束时间,调整
			end = adjustTime(start);
			if(end == -1L){//没有从keys获取到结束时间,也没有可调整的时长，再从matchedWords里面解析一下
				String endTitle = getMatchedWords(card.getAllData());
				// Example: matched words "14:00至16:00" split into two parts, and "16:00" is parsed
				// as the end. With more than one "至", or nothing after it, the end stays -1.
				if(!TextUtils.isEmpty(endTitle) && endTitle.contains("至")){
					String[] endTimes = endTitle.split("至");
					if(endTimes.length == 2 && !TextUtils.isEmpty(endTimes[1])){
						long endT = getStartTimeFromText(endTimes[1]);
						end = endT;
					}
				}
			}
		}
		// Only the start is required; the end may still be -1 at this point.
		if(start != -1){
			CalenderInfo calenderInfo = new CalenderInfo();
			calenderInfo.startTime = start;
			calenderInfo.endTime = end;
			calenderInfo.alarmTime = getAlarmOffset();
			calenderInfo.body = card.getMessage();
			calenderInfo.context = getReminderName();
			calenderInfo.title = buildTitle(card);
			// isAllDayEvent gets the final start and end, which may include an end of -1.
			calenderInfo.isAllDateEvent = isAllDayEvent(start, end);
			calenderInfo.matchedWords = getMatchedWords(card.getAllData());
			calenderInfo.body = card.getMessage();
			if(!TextUtils.isEmpty(calenderInfo.body) && !TextUtils.isEmpty(calenderInfo.matchedWords)){
				// Position of the matched words in the body. It is left unset when either is
				// empty, and indexOf gives -1 when the words are not found in the body.
				calenderInfo.index = calenderInfo.body.indexOf(calenderInfo.matchedWords);
			}
			return calenderInfo;
		}
		return null;
	}

	@Override
	protected String getReminderName() {
		return "会议提醒";
	}
	
	
}
