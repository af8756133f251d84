/*
 * Builds a flight-status bubble for cards whose base type is 18, except for the formatted types
 * listed here. The flight number comes from the card's "Flight No." field and the date from the
 * card's timestamp. Both go into the query of a fixed link, which is attached as a CommonAction,
 * and the number is also the highlighted text. Cards that do not qualify get an empty list, never
 * null.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.utils.TedSDKLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightStatusProvider extends CardParserBase {
    private static final String TAG = "qe";
    /**
     * Excluded codes: a base-type-18 card with one of these types gets no bubble.
     */
    private static String[] typeCodes = new String[]{"12FF36FF", "12FFA7FF", "12FF45FF", "12FF46FF"};
    /**
     * Built once per instance so each call does not have to wrap the array again.
     */
    private List<String> typeCodeList = Arrays.asList(typeCodes);

    @Override
    public List<BubbleEntity> buildBubbles(CardBase card) {
        List<BubbleEntity> list = new ArrayList<BubbleEntity>();
        if (card == null)
            return list;
        String cardTypeId = card.getFormattedType();

        // A null formatted type, or any base type other than 18, yields no bubble.
        if (cardTypeId != null && card.getCardBaseType() == 18) {
            if (!typeCodeList.contains(cardTypeId)) {
                BubbleEntity entity = createFlightStatusBubble(card);
                if (entity != null)
                    list.add(entity);
            }
        }
        return list;
    }

    private BubbleEntity createFlightStatusBubble(CardBase card) {
        BubbleEntity bubbleEntity = null;
        Map<String, String> allData = card.getAllData();
        if (allData != null && allData.size() > 0) {
            // Without a "Flight No." field the method returns null, because there is nothing to
            // look up.
            if (allData.containsKey("Flight No.")) {
                String flightNo = allData.get("Flight No.");
                long timeStamp = card.getTimeStamp();
                // A zero or negative timestamp falls back to the current time, so the date
                // parameter is always filled in.
                if (timeStamp <= 0)
                    timeStamp = System.currentTimeMillis();
                // A new formatter is made on each call, using the default time zone, and it gives
                // digits separated by slashes.
                String timeStampStr = new SimpleDateFormat("yyyy/MM/dd").format(new Date(timeStamp));
                TedSDKLog.d(TAG, "timeStampStr = " + timeStampStr);
                // The flight number is JSON-escaped so it fits inside the quoted url value; the
                // date needs no escaping because it holds only digits and slashes.
                String action = String.format("{\"buttonText\":\"Flight Status\",\"action\":\"3\",\"icon\":\"\",\"url\":\"https://j.shortlink.example/ON-ydhbdt?flightno=%s&date=%s\"}", jsonEscape(flightNo), timeStampStr);
                try {
                    bubbleEntity = new BubbleEntity();
                    bubbleEntity.setId("5100001");
                    bubbleEntity.setShowType(1);
                    bubbleEntity.setMatchedWords(flightNo);//高亮文字
                    CommonAction commonAction = new CommonAction(bubbleEntity, action);
                    bubbleEntity.addAction(commonAction);

                } catch (JSONException e) {
                    TedSDKLog.e(TAG, e.getMessage());
                    // On a JSON failure the partly built bubble is dropped, so the caller gets
                    // null rather than a bubble with no action.
                    bubbleEntity = null;
                }
            }
        }
        return bubbleEntity;
    }

    /**
     * Same escaping helper as in the other bubble builders.
     */
    private static String jsonEscape(String value) {
        if (value == null)
            return null;
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }
}
