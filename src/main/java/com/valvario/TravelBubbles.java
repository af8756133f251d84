/*
 * Builds bubbles for cards whose formatted type is in one of four code lists. The first three
 * lists hold the same six codes, so a card of those types can get bubbles for the train URL, the
 * hotel URL and the dc URL together. A card of the fifth code set gets an app bubble only when it
 * has a non-null sign and CardBaseAppInfo returns exactly three strings for that sign.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.smscard.CardBaseAppInfo;
import com.calrorix.android.utils.TedSDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelBubbles extends CardParserBase
{
	private static final String TAG = "qt";
	/**
	 * The three identical lists each gate their own bubble, so changing one list changes only that
	 * bubble's types.
	 */
	private static String[] trainNumberCodes = new String[] {
		"06FF40FF",
		"06FF89FF",
		"06FF3DFF",
		"06FFA4FF",
		"06FFA6FF",
		"06FF3FFF",
	};
	private static String[] hotelCodes = new String[] {
		"06FF40FF",
		"06FF89FF",
		"06FF3DFF",
		"06FFA4FF",
		"06FFA6FF",
		"06FF3FFF",
	};
	private static String[] carServiceCodes = new String[] {
		"06FF40FF",
		"06FF89FF",
		"06FF3DFF",
		"06FFA4FF",
		"06FFA6FF",
		"06FF3FFF",
	};
	private static String[] appCodes = new String[] {
		"06FF3AFF",
		"06FF3EFF",
		"06FF41FF",
		"06FFA5FF",
		"06FFFFFF",
	};

	@Override
	public List<BubbleEntity> buildBubbles(CardBase cb)
	{
		List<BubbleEntity> list = new ArrayList<BubbleEntity>();
		String sign = cb.getSign();
		
		if (Arrays.asList(trainNumberCodes).contains(cb.getFormattedType())) {
			BubbleEntity trainNumberBubble = buildTrainNumberBubble(cb);
			if (trainNumberBubble != null) {
				list.add(trainNumberBubble);
			}
		}
		if (Arrays.asList(hotelCodes).contains(cb.getFormattedType())) {
			BubbleEntity hotelBubble = buildHotelBubble(cb);
			if (hotelBubble != null) {
				list.add(hotelBubble);
			}
		}
		
		if (Arrays.asList(carServiceCodes).contains(cb.getFormattedType())) {
			BubbleEntity taxiBubble = buildCarServiceBubble(cb);
			if (taxiBubble != null) {
				list.add(taxiBubble);
			}
		}
		
		if (sign != null && Arrays.asList(appCodes).contains(cb.getFormattedType())) {
			List<String> item = CardBaseAppInfo.getAppInfo(sign);
			// item.get(0) becomes the button text and matched words, item.get(1) the packageName
			// field and item.get(2) the appName field. A list of any other size gives no app
			// bubble.
			if (item != null && item.size() == 3) {
				BubbleEntity appBubble = buildAppBubble(cb, item.get(0), item.get(1), item.get(2));
				if (appBubble != null) {
					list.add(appBubble);
				}
			}
		}			
		return list;
	}

	private BubbleEntity buildTrainNumberBubble(CardBase cb)
	{
		String key = getCardValue(cb, "\u8f66\u6b21");
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		
		// keep only the first train number when several are listed
		if (key.split(" ").length > 1 || key.split("/").length > 1) {
			// Spaces are split first and slashes second; for example, "G1/G2 D3" becomes G1/G2 and
			// then G1.
			if (key.contains(" "))
				key = key.split(" ")[0];
			if (key.contains("/"))
				key = key.split("/")[0];
		}
		
		BubbleEntity bubble = new BubbleEntity();
		// Every occurrence of one fixed character is removed from the matched words only, while
		// the button text and URL keep the value as it is.
		bubble.setMatchedWords(key.replace("\u6b21", ""));
		bubble.setShowType(1);
		bubble.setId("190001");
		try {
			String dcUrl = ApiUrls.getInstance().getTrainUrl();
			// The same escaped value fills both the button text and the un query parameter.
			String jsonString = String.format("{\"buttonText\":\"%s\u65f6\u523b\u8868\",\"action\":\"3\",\"icon\":\"\",\"url\":\"%s?un=%s\"}", jsonEscape(key), dcUrl, jsonEscape(key));
			bubble.addAction(new CommonAction(bubble, jsonString));
		} catch (JSONException e) {
			TedSDKLog.e(TAG, e.getMessage());
		}
		
		return bubble;
	}
	
	private BubbleEntity buildHotelBubble(CardBase cb)
	{
		String des = getCardValue(cb, "\u5230\u8fbe\u5730");
		// No bubble is made without this card value, which otherwise becomes both the matched
		// words and the city parameter.
		if (TextUtils.isEmpty(des)) {
			return null;
		}
		BubbleEntity bubble = new BubbleEntity();
		bubble.setMatchedWords(des);
		bubble.setShowType(1);
		bubble.setId("-12");
		try {
			String dcUrl = ApiUrls.getInstance().getHotelUrl();
			String jsonString = String.format("{\"buttonText\":\"\u9152\u5e97\u9884\u8ba2\",\"action\":\"3\",\"icon\":\"\",\"url\":\"%s?city=%s&bd_source=tdx\"}", dcUrl, jsonEscape(des));
			bubble.addAction(new CommonAction(bubble, jsonString));
		} catch (JSONException e) {
			TedSDKLog.e(TAG, e.getMessage());
		}
		
		return bubble;
	}
	
	private BubbleEntity buildCarServiceBubble(CardBase cb)
	{
		if (cb == null) {
			return null;
		}
		// This is the same JSON and id as the bubble CinemaBubbles builds from getDcUrl, so both
		// give the same action.
		BubbleEntity bubble = new BubbleEntity();
		bubble.setShowType(1);
		bubble.setId("-14");
		try {
			String jsonString = String.format("{\"buttonText\":\"\u7528\u8f66\u670d\u52a1\",\"action\":\"3\",\"service\":\"2\",\"icon\":\"\",\"url\":\"%s\"}", ApiUrls.getInstance().getDcUrl());
			bubble.addAction(new CommonAction(bubble, jsonString));
		} catch (JSONException e) {
			TedSDKLog.e(TAG, e.getMessage());
		}
		return bubble;
	}
	
	private BubbleEntity buildAppBubble(CardBase cb, String name, String packageName, String appName)
	{
		if (cb == null) {
			return null;
		}
		BubbleEntity bubble = new BubbleEntity();
		bubble.setShowType(1);
		bubble.setMatchedWords(name);
		bubble.setId("490003");
		try {
			// Action 6 carries package and app names instead of a URL, and all three values pass
			// through jsonEscape.
			String jsonString = String.format("{\"buttonText\":\"%s\",\"action\":\"6\",\"icon\":\"wdjimg.com/mms/icon/v1/1/37/07914ce1ad3255051fca815511541371_68_68\",\"packageName\":\"%s\",\"appName\":\"%s\"}",
					jsonEscape(name), jsonEscape(packageName), jsonEscape(appName));
			bubble.addAction(new CommonAction(bubble, jsonString));
		} catch (JSONException e) {
			TedSDKLog.e(TAG, e.getMessage());
		}
		
		return bubble;
	}
	
	private static String jsonEscape(String value)
	{
		// Quotes the value and strips the surrounding double quotes, the same way as the helpers
		// in CinemaBubbles and TrainScheduleBubble.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}
}
