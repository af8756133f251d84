/*
 * Builds the map-navigation, ride-service and app bubbles for a parsed card. buildBubbles checks
 * the card's formatted type against three code lists independently, so one card can get several
 * bubbles, always in the order map, ride, app. Each builder returns null when it has nothing to
 * show, and those results are dropped. Every bubble carries a CommonAction made from a JSON
 * string, and text taken from the card goes through jsonEscape first.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.smscard.CardBaseAppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * description:用于地址泡泡和用车泡泡
 *
 */
public class AddressCardBubbles extends CardParserBase {
    /**
     * Card fields passed to getFirstValue to look up the address for the map bubble.
     */
    private static String[] addressKeys = new String[]{"地址", "酒店地址", "酒店名"};

    //地图导航
    private static String[] mapTypeCodes = new String[]{"09FF24FF", "09FF50FF", "09FF1BFF", "09FF23FF", "09FFFFFF"};

    // 用车服务
    private static String[] taxiTypeCodes = new String[]{
            "09FF24FF", "09FF50FF", "09FF1BFF", "09FF23FF",
    };
    /**
     * Types that may get an app bubble; the card also needs a non-null sign whose app info has
     * exactly three entries.
     */
    private static String[] appTypeCodes = new String[]{
            "09FFA9FF",
            "09FF24FF", "09FF1EFF", "09FF1DFF", "09FF50FF", "09FF1AFF", "09FF1BFF",
            "09FFFFFF"
    };

    @Override
    public List<BubbleEntity> buildBubbles(CardBase card) {
        List<BubbleEntity> beList = new ArrayList<BubbleEntity>();
        // A null sign skips only the app bubble; the map and ride checks below do not depend on
        // it.
        String appSign = card.getSign();
        // The three checks are separate ifs, not else-ifs, so a code found in every list, such as
        // "09FF24FF", yields up to three bubbles.
        if (Arrays.asList(mapTypeCodes).contains(card.getFormattedType())) {

            BubbleEntity entity = createMapBubble(card);
            if (entity != null) {
                beList.add(entity);
            }
        }
        if (Arrays.asList(taxiTypeCodes).contains(card.getFormattedType())) {
            BubbleEntity entity = createTaxiBubble(card);
            if (entity != null) {
                beList.add(entity);
            }
        }
        if (appSign != null && Arrays.asList(appTypeCodes).contains(card.getFormattedType())) {
            List<String> list = CardBaseAppInfo.getAppInfo(appSign);
            // The three entries are used in order as button text, package name and app name; any
            // other size gives no app bubble.
            if (list != null && list.size() == 3) {
                BubbleEntity entity = createAppBubble(card, list.get(0), list.get(1), list.get(2));
                if (entity != null) {
                    beList.add(entity);
                }
            }
        }
        return beList;
    }

    private BubbleEntity createMapBubble(CardBase card) {
        String address = getFirstValue(card, addressKeys);
        // With no address there is nothing to navigate to, so no map bubble is made.
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        BubbleEntity bubbleEntity = new BubbleEntity();
        // The highlighted text is the full address; only the navigation target below may be
        // shortened.
        bubbleEntity.setMatchedWords(address);
        bubbleEntity.setShowType(1);
        bubbleEntity.setId("-13");//地图导航

        try {
            if (!TextUtils.isEmpty(address)) {
                // Cuts the address at the first comma or opening bracket, in ASCII or full-width
                // form, but only if the part before it has at least five characters.
                // "中山路100号大厦，3楼" becomes "中山路100号大厦", while in "A区(东)" the first part "A区" is too
                // short, so the whole string is kept.
                String result[] = address.split("[,，（(]");
                if (result.length > 1 && result[0].length() >= 5) {
                    address = result[0];
                }
            }
            // The address is escaped so quotes or backslashes in it cannot break the JSON given to
            // CommonAction.
            String action = String.format("{\"buttonText\":\"地图导航\",\"action\":\"10\",\"icon\":\"\",\"addr\":\"%s\"}", jsonEscape(address));
            CommonAction commonAction = new CommonAction(bubbleEntity, action);
            bubbleEntity.addAction(commonAction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bubbleEntity;
    }

    private BubbleEntity createTaxiBubble(CardBase card) {
        if (card == null) {
            return null;
        }
        // The ride bubble reads no card field; its link comes from getDcUrl and is inserted as is.
        BubbleEntity entity = new BubbleEntity();
        entity.setShowType(1);
        entity.setId("-14");//用车泡泡

        try {
            String action = String.format("{\"buttonText\":\"用车服务\",\"action\":\"3\",\"service\":\"2\",\"icon\":\"\",\"url\":\"%s\"}", ApiUrls.getInstance().getDcUrl());

            CommonAction commonAction = new CommonAction(entity, action);
            entity.addAction(commonAction);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }


    private BubbleEntity createAppBubble(CardBase card, String displayApp, String packageName, String appName) {
        if (card == null) {
            return null;
        }
        BubbleEntity bubbleEntity = new BubbleEntity();
        bubbleEntity.setShowType(1);
        bubbleEntity.setId("490003");
        try {
            String action = String.format("{\"buttonText\":\"%s\",\"action\":\"6\",\"icon\":\"wdjimg.com/mms/icon/v1/1/37/07914ce1ad3255051fca815511541371_68_68\",\"packageName\":\"%s\",\"appName\":\"%s\"}",
                    jsonEscape(displayApp), jsonEscape(packageName), jsonEscape(appName));
            CommonAction commonAction = new CommonAction(bubbleEntity, action);
            bubbleEntity.addAction(commonAction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bubbleEntity;
    }

    /**
     * JSONObject.quote wraps the value in double quotes and escapes it, and the substring drops
     * those outer quotes so the result fits inside quotes that are already in the template. For
     * example, a"b is quoted as "a\"b" and returned as a\"b. A null value stays null, which
     * String.format then prints as null.
     */
    private static String jsonEscape(String value) {
        if (value == null) {
            return null;
        }
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

}
