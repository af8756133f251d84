/*
 * Builds up to three bubbles for cards whose formatted type is in a fixed code list: one carrying
 * the address value, one searching the movie URL for the movie-name value, and one pointing at the
 * dc URL. Each bubble gets one action parsed from a JSON string, and card values put into that
 * string go through jsonEscape. A card of any other type gives an empty list.
 */
package com.valvario;

import android.net.Uri;
import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.android.smscard.CardBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CinemaBubbles extends CardParserBase
{
	/**
	 * Keys handed to getFirstValue; the value it returns becomes both the matched words and the
	 * addr field of the address bubble.
	 */
	private static String[] cinemaKeys = new String[] {
		"\u5f71\u9662\u5730\u5740",
		"\u7535\u5f71\u9662",
	};
	
	private static String movieNameKey = "\u7535\u5f71\u540d";
	
	private static String[] cinemaTypeCodes = new String[] {
		"03FF12FF",
		"03FF11FF",
		"030211FF",
		"03FF14FF",
		"03FF34FF",
		"030214FF",
	};
	
    @Override
	public List<BubbleEntity> buildBubbles(CardBase cb)
	{
		List<BubbleEntity> list = new ArrayList<BubbleEntity>();
		
		String cardType = cb.getFormattedType();
		// This is an exact string comparison, and a null type matches none of the codes.
		if(Arrays.asList(cinemaTypeCodes).contains(cardType))
		{
			BubbleEntity addrBubble = buildAddressBubble(cb);
			if (addrBubble != null) {
				list.add(addrBubble);
			}
			
			// buildReviewBubble returns null when the movie-name value is null, so only that
			// bubble is skipped.
			BubbleEntity reviewBubble = buildReviewBubble(cb, getCardValue(cb, movieNameKey));
			if (reviewBubble != null) {
				list.add(reviewBubble);
			}
			
			BubbleEntity taxiBubble = buildTaxiBubble(cb);
			if (taxiBubble != null) {
				list.add(taxiBubble);
			}
		}
		return list;
	}

	private BubbleEntity buildAddressBubble(CardBase cb)
	{
		String key = getFirstValue(cb, cinemaKeys);
		// A null or empty value means no address bubble.
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		
		BubbleEntity bubble = new BubbleEntity();
		bubble.setMatchedWords(key);
		bubble.setShowType(1);
		bubble.setId("-13");
		try {
			// A JSONException from CommonAction is only printed; the bubble is still returned,
			// without that action.
			String jsonString = String.format("{\"buttonText\":\"\u5730\u56fe\u5bfc\u822a\",\"action\":\"10\",\"icon\":\"\",\"addr\":\"%s\"}", jsonEscape(key));
			bubble.addAction(new CommonAction(bubble, jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bubble;
	}
	
	private BubbleEntity buildTaxiBubble(CardBase cb)
	{
		// No card field enters this JSON, so any non-null card of a listed type gets this bubble.
		if (cb == null) {
			return null;
		}
		BubbleEntity bubble = new BubbleEntity();
		bubble.setShowType(1);
		bubble.setId("-14");
		try {
			String jsonString = String.format("{\"buttonText\":\"\u7528\u8f66\u670d\u52a1\",\"action\":\"3\",\"service\":\"2\",\"icon\":\"\",\"url\":\"%s\"}", ApiUrls.getInstance().getDcUrl());
			bubble.addAction(new CommonAction(bubble, jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bubble;
	}
	
	private BubbleEntity buildReviewBubble(CardBase cb, String movie)
	{
		if (cb == null) {
			return null;
		}
		
		if (movie == null) {
			return null;
		}
		
		BubbleEntity bubble = new BubbleEntity();
		bubble.setShowType(1);
		bubble.setId("390001");
		
		try {
			String dcUrl = ApiUrls.getInstance().getMovieUrl();
			// The name is first percent-encoded by Uri.encode for the query and then JSON-escaped;
			// for example, a space becomes %20 inside search_text.
			String jsonString = String.format("{\"buttonText\":\"\u67e5\u770b\u5f71\u8bc4\",\"action\":\"3\",\"icon\":\"\",\"url\":\"%s?search_text=%s&cat=1002#!/i!/ckDefault\"}", dcUrl, jsonEscape(Uri.encode(movie)));
			bubble.addAction(new CommonAction(bubble, jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bubble;
	}
	
	private static String jsonEscape(String value)
	{
		// JSONObject.quote escapes the text and wraps it in double quotes, and the substring
		// strips those two quotes. For example, ab"c is quoted as "ab\"c" and is returned as
		// ab\"c, ready to be placed inside a JSON string literal.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}
}
