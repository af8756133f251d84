/*
 * Calendar parser for the four ticket type codes below. The start comes from the 出发时间 value. There
 * are no end keys, so the end stays -1 under the inherited adjustTime. The title joins the train
 * number, departure time and station found in the card data.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;

public class CarReminderParser extends CalendarCardParser {
    private static final String ticketKeys[] = new String[] { "车次", "出发时间", "出发地" };
    private static final String timeKeys[] = new String[] { "出发时间" };
    private static final String ticketTypes[] = new String[] { "04FF9AFF", "04FF9BFF",
            "04FF1BFF", "04FF8AFF" };

    @Override
    protected String[] getFormattedTypes() {
        // Copies are returned so callers cannot change the static arrays.
        return ticketTypes.clone();
    }

    @Override
    protected String[] getStartKeys() {
        return timeKeys.clone();
    }

    @Override
    protected String[] getEndKeys() {
        return new String[0];
    }

    @Override
    protected String getReminderName() {
        return "乘车提醒";
    }

    @Override
    protected String buildTitle(CardBase card) {
        // Returns null only when all three values are empty; otherwise each present part is
        // followed by a space, so K12, 08:00 and station S give "汽车 K12 08:00 S 出发", and a missing
        // station leaves a trailing space and no 出发.
        StringBuilder title = new StringBuilder();
        String trainNum = getCardValue(card, ticketKeys[0]);
        String startTime = getCardValue(card, ticketKeys[1]);
        String fromStation = getCardValue(card, ticketKeys[2]);

        if (TextUtils.isEmpty(trainNum) && TextUtils.isEmpty(startTime)
                && TextUtils.isEmpty(fromStation)) {
            return null;
        }

        title.append("汽车").append(" ");
        if (!TextUtils.isEmpty(trainNum))
            title.append(trainNum).append(" ");
        if (!TextUtils.isEmpty(startTime))
            title.append(startTime).append(" ");

        if (!TextUtils.isEmpty(fromStation))
            title.append(fromStation).append(" ").append("出发");

        return title.toString();
    }
}
