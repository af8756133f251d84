/*
 * Builds the travel bubbles for a card: flight status, hotel booking, destination guide, airport
 * transfer and app. buildBubbles tests the formatted type against each list separately, so one
 * card can get up to five bubbles, always in that order. Link bases come from ApiUrls getters, and
 * values from the card are JSON-escaped before going into the action templates. Builders return
 * null when they cannot make a bubble, and the caller drops those.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.smscard.CardBaseAppInfo;
import com.calrorix.sdk.utils.TedAirportHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelServiceProvider extends CardParserBase {

    /**
     * Types that may get an app bubble; the card also needs a non-null sign that resolves to three
     * app-info entries.
     */
    private static String[] appTypeCodes = new String[]{"07FFA7FF", "07FF46FF", "07FF45FF", "07FF36FF", "07FFFFFF", "070436FF"};
    /**
     * Flight-bubble types. Compared with the guide, hotel and transfer lists, this list has
     * "07FFE7FF" and lacks "07FF8CFF".
     */
    private static String[] flightTypeCodes = new String[]{
            "07FF49FF", "07FF43FF", "07FF97FF", "07FFA8FF", "07FF37FF", "07FF0AFF",
            "07FF87FF", "070488FF", "07FF80FF", "07FFE7FF", "070442FF", "070449FF",
            "07FF48FF", "070448FF", "070443FF", "070497FF", "07FF88FF", "070387FF", "070487FF", "07040AFF",
            "07FF74FF", "070474FF", "070437FF"};
    /**
     * Each code array is wrapped once per instance, and contains scans the list in order.
     */
    private List<String> flightTypeList = Arrays.asList(flightTypeCodes);

    private static String[] guideTypeCodes = new String[]{
            "07FF49FF", "07FF43FF", "07FF97FF", "07FFA8FF", "07FF37FF", "07FF0AFF",
            "07FF87FF", "070488FF", "07FF80FF",
            "070442FF", "070449FF",
            "07FF48FF", "070448FF", "070443FF", "070497FF", "07FF88FF", "070387FF", "070487FF", "07040AFF",
            "07FF74FF", "070474FF", "07FF8CFF", "070437FF"};
    private List<String> guideTypeList = Arrays.asList(guideTypeCodes);

    /**
     * Same codes as the guide list.
     */
    private static String[] hotelTypeCodes = new String[]{
            "07FF49FF", "07FF43FF", "07FF97FF", "07FFA8FF", "07FF37FF", "07FF0AFF",
            "07FF87FF", "070488FF", "07FF80FF",
            "070442FF", "070449FF",
            "07FF48FF", "070448FF", "070443FF", "070497FF", "07FF88FF", "070387FF", "070487FF", "07040AFF",
            "07FF74FF", "070474FF", "07FF8CFF", "070437FF"};

    private List<String> hotelTypeList = Arrays.asList(hotelTypeCodes);

    /**
     * Same codes as the guide and hotel lists, so every transfer-type card is also checked for
     * hotel and guide bubbles.
     */
    private static String[] transferTypeCodes = new String[]{
            "07FF49FF", "07FF43FF", "07FF97FF", "07FFA8FF", "07FF37FF", "07FF0AFF",
            "07FF87FF", "070488FF", "07FF80FF",
            "070442FF", "070449FF",
            "07FF48FF", "070448FF", "070443FF", "070497FF", "07FF88FF", "070387FF", "070487FF", "07040AFF",
            "07FF74FF", "070474FF", "07FF8CFF", "070437FF"};

    private List<String> transferTypeList = Arrays.asList(transferTypeCodes);

    @Override
    public List<BubbleEntity> buildBubbles(CardBase card) {
        List<BubbleEntity> beList = new ArrayList<BubbleEntity>();
        // The card is dereferenced here, so it must not be null.
        String appSign = card.getSign();
        if (flightTypeList.contains(card.getFormattedType())) {
            //机票卡片
            BubbleEntity entity = createFlightBubble(card);
            if (entity != null)
                beList.add(entity);
        }
        if (hotelTypeList.contains(card.getFormattedType())) {
            BubbleEntity entity = createHotelBubble(card);
            if (entity != null)
                beList.add(entity);
        }
        if (guideTypeList.contains(card.getFormattedType())) {
            BubbleEntity entity = createGuideBubble(card);
            if (entity != null)
                beList.add(entity);
        }
        if (transferTypeList.contains(card.getFormattedType())) {
            BubbleEntity entity = createTransferBubble(card);
            if (entity != null)
                beList.add(entity);
        }
        if (appSign != null && Arrays.asList(appTypeCodes).contains(card.getFormattedType())) {
            List<String> list = CardBaseAppInfo.getAppInfo(appSign);
            // The three entries are used in order as button text, package name and app name; any
            // other size gives no app bubble.
            if (list != null && list.size() == 3) {
                BubbleEntity entity = createAppBubble(card, list.get(0), list.get(1), list.get(2));
                if (entity != null)
                    beList.add(entity);
            }
        }
        return beList;
    }


    private BubbleEntity createFlightBubble(CardBase card) {
        Map<String, String> allData = card.getAllData();
        if (allData != null && allData.size() > 0) {
            // The "航班" field supplies both the flight number for the query and the highlighted
            // text.
            if (allData.containsKey("航班")) {
                String flightNo = allData.get("航班");
                long timeStamp = card.getTimeStamp();
                // A timestamp of zero or less falls back to now, so the date parameter is always
                // filled in.
                if (timeStamp <= 0)
                    timeStamp = System.currentTimeMillis();
                String timeStampStr = new SimpleDateFormat("yyyy/MM/dd").format(new Date(timeStamp));
                // The flight number is JSON-escaped for the quoted url value, and the date uses
                // slashes, as in the other flight-status bubble.
                String action = String.format("{\"buttonText\":\"航班动态\",\"action\":\"3\",\"icon\":\"\",\"url\":\"%s?flightno=%s&date=%s\"}", ApiUrls.getInstance().getFlightUrl(), jsonEscape(flightNo), timeStampStr);
                try {
                    BubbleEntity bubbleEntity = new BubbleEntity();
                    bubbleEntity.setId("2900001");
                    bubbleEntity.setShowType(1);
                    bubbleEntity.setMatchedWords(flightNo);//高亮文字

                    CommonAction commonAction = new CommonAction(bubbleEntity, action);
                    bubbleEntity.addAction(commonAction);

                    // The bubble is returned only after its action is attached; a JSON failure
                    // falls through to null.
                    return bubbleEntity;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private BubbleEntity createHotelBubble(CardBase card) {
        Map<String, String> allData = card.getAllData();
        if (allData != null && allData.size() > 0) {
            // The raw "到达地" value is used as the city parameter without the airport-to-city
            // mapping used for the guide, and this bubble sets no highlighted text.
            if (allData.containsKey("到达地")) {
                String addr = allData.get("到达地");
                String action = String.format("{\"buttonText\":\"酒店预订\",\"action\":\"3\",\"icon\":\"\",\"url\":\"%s?city=%s&bd_source=tdx\"}", ApiUrls.getInstance().getHotelUrl(), jsonEscape(addr));
                try {
                    BubbleEntity bubbleEntity = new BubbleEntity();
                    bubbleEntity.setId("-12");
                    bubbleEntity.setShowType(1);

                    CommonAction commonAction = new CommonAction(bubbleEntity, action);
                    bubbleEntity.addAction(commonAction);

                    return bubbleEntity;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private BubbleEntity createGuideBubble(CardBase card) {
        Map<String, String> allData = card.getAllData();
        if (allData != null && allData.size() > 0) {
            if (allData.containsKey("到达地")) {
                String addr = allData.get("到达地");
                // If the helper resolves the arrival place, its city replaces the raw value. That
                // city can be empty, and then no guide bubble is made.
                TedAirportHelper.PlaneTicketInfoParseEntity parseEntity = TedAirportHelper.getInstance().getPlaneTicketInfoParseEntity(addr);
                if (parseEntity != null)
                    addr = parseEntity.city;
                if (TextUtils.isEmpty(addr))
                    return null;
                // The city is used twice: as the button text prefix before "攻略" and as the q query
                // value.
                String action = String.format("{\"buttonText\":\"%s攻略\",\"action\":\"3\",\"icon\":\"\",\"url\":\"%s?q=%s&bd_source=tdx\"}", jsonEscape(addr), ApiUrls.getInstance().getJccslyglUrl(), jsonEscape(addr));
                try {
                    BubbleEntity bubbleEntity = new BubbleEntity();
                    bubbleEntity.setId("50010");
                    bubbleEntity.setShowType(1);

                    bubbleEntity.setMatchedWords(addr);

                    CommonAction commonAction = new CommonAction(bubbleEntity, action);
                    bubbleEntity.addAction(commonAction);

                    return bubbleEntity;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private BubbleEntity createTransferBubble(CardBase card) {
        try {
            // This bubble reads nothing from the card, so every matching type gets one; it is null
            // only when CommonAction throws.
            BubbleEntity bubbleEntity = new BubbleEntity();
            bubbleEntity.setId("2900002");
            bubbleEntity.setShowType(1);

            // getJsjfwUrl is inserted as is, and the URL gets only the fixed bd_source parameter.
            String action = String.format("{\"buttonText\":\"接送机服务\",\"service\":\"2\",\"action\":\"3\",\"icon\":\"\",\"url\":\"%s?bd_source=tdx\"}", ApiUrls.getInstance().getJsjfwUrl());
            CommonAction commonAction = new CommonAction(bubbleEntity, action);
            bubbleEntity.addAction(commonAction);
            return bubbleEntity;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private BubbleEntity createAppBubble(CardBase card, String displayApp, String packageName, String appName) {
        if (card == null) {
            return null;
        }
        BubbleEntity bubbleEntity = new BubbleEntity();
        bubbleEntity.setShowType(1);
        // Unlike the app bubble built for address cards, this one uses id "4900003" and highlights
        // the display text.
        bubbleEntity.setId("4900003");
        bubbleEntity.setMatchedWords(displayApp);
        try {
            String action = String.format("{\"buttonText\":\"%s\",\"action\":\"6\",\"icon\":\"wdjimg.com/mms/icon/v1/1/37/07914ce1ad3255051fca815511541371_68_68\",\"packageName\":\"%s\",\"appName\":\"%s\"}",
                    jsonEscape(displayApp), jsonEscape(packageName), jsonEscape(appName));
            CommonAction commonAction = new CommonAction(bubbleEntity, action);
            bubbleEntity.addAction(commonAction);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The bubble is returned even if the action could not be attached.
        return bubbleEntity;
    }

    /**
     * JSONObject.quote adds surrounding quotes and escapes, and the substring removes the outer
     * quotes for embedding in a quoted template value; for example, a"b becomes a\"b. Null stays
     * null.
     */
    private static String jsonEscape(String value) {
        if (value == null)
            return null;
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }
}
