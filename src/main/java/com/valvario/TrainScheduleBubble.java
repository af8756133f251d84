/*
 * Builds at most one bubble, for cards of base type 0x11 whose formatted type is not one of three
 * excluded codes. The bubble matches the card's "Train No." value and opens a schedule URL that
 * carries that value and the card's date as yyyy/MM/dd.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.utils.TedSDKLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainScheduleBubble extends CardParserBase
{
	private static final String TAG = "qs";
	private List<String> excludedTypes;
	
	private static String[] typeCodes = {
		"11FF3EFF", "11FF3AFF", "11FFA5FF"
	};
	
	public TrainScheduleBubble() {
		// Arrays.asList gives a fixed-size list view of the static array, used here only for
		// contains checks.
		this.excludedTypes = Arrays.asList(typeCodes);
	}
	
	@Override
	public List<BubbleEntity> buildBubbles(CardBase cb)
	{
		List<BubbleEntity> list = new ArrayList<BubbleEntity>();
		if (cb == null) {
			return list;
		}
		String type = cb.getFormattedType();
		// A null formatted type gives no bubble, and so does any base type other than 0x11.
		if (type != null && cb.getCardBaseType() == 0x11 && !excludedTypes.contains(type)) {
			BubbleEntity bubbleEntity = buildScheduleBubble(cb);
			if (bubbleEntity != null) {
				list.add(bubbleEntity);
			}
		}
		return list;
	}
	
	private BubbleEntity buildScheduleBubble(CardBase cb)
	{
		String trainNo = getCardValue(cb, "Train No.");
		
		if (TextUtils.isEmpty(trainNo)) {
			return null;
		}
			
		long timestamp = cb.getTimeStamp();
		// A zero or negative timestamp is replaced by the current time before formatting.
		if (timestamp <= 0) {
			timestamp = System.currentTimeMillis();
		}
		
		// A new SimpleDateFormat is made on each call, so no formatter state is shared between
		// threads; it formats in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date(timestamp);
		String dateString = format.format(date);
		
		BubbleEntity bubble = new BubbleEntity();
		bubble.setMatchedWords(trainNo);
		bubble.setId("5000001");
		bubble.setShowType(1);
		
		try {
			// Both values pass through jsonEscape. A JSONException is only logged, and the bubble
			// is returned without its action.
			String jsonString = String.format("{\"buttonText\":\"Train Schedule\",\"action\":\"3\",\"icon\":\"\",\"url\":\"https://schedule.example/ON-ydlcskb?tcode=%s&date=%s\"}",
					jsonEscape(trainNo), jsonEscape(dateString));
			bubble.addAction(new CommonAction(bubble, jsonString));
		} catch (JSONException e) {
			TedSDKLog.e(TAG, e.getMessage());
		}
		
		return bubble;
	}
	
	private static String jsonEscape(String value)
	{
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}
}
