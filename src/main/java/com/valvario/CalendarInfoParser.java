/*
 * Picks calendar details for an SMS card by trying a fixed list of calendar card parsers in the
 * order they are registered. The list is built once when the class loads and is shared by all
 * instances, and parse returns the first non-null result, or null when no parser recognizes the
 * card.
 */
package com.valvario;

import com.calrorix.android.data.CalenderInfo;
import com.calrorix.android.smscard.CardBase;

import java.util.ArrayList;
import java.util.List;

public class CalendarInfoParser extends CardParserBase {
	private static List<CalendarCardParser> parsers = new ArrayList<CalendarCardParser>();
	static{	
		// Registration order is match priority: when two parsers could both recognize a card, the
		// one added earlier here wins.
		parsers.add(new ValidityDateCard());
		parsers.add(new RepaymentReminderCard());
		parsers.add(new LoanRepaymentCard());
		parsers.add(new CarReminderParser());
		parsers.add(new PointsExpiryParser());
		parsers.add(new PaymentDeadlineParser());
		parsers.add(new BoardingReminderParser());
		parsers.add(new ExpiryReminderParser());
		parsers.add(new ScheduleReminderParser());
		parsers.add(new CheckInReminderParser());
		parsers.add(new MeetingCalendarParser());
		parsers.add(new MovieReminder());
		parsers.add(new ReturnCarReminder());
		parsers.add(new PickupCarReminder());
		parsers.add(new TrainReminder());
		
	}
	
	// Returns the result of the first parser that recognizes the card
	public CalenderInfo parse(CardBase base){
		CalenderInfo info = null;
		for(CalendarCardParser parser : parsers){
			info = parser.parseCard(base);
			if(info != null){
				break;
			}
		}	
		return info;
	}
	
	
}
