/*
 * Builds up to two tap-action bubbles from one parsed SMS card. buildBubbles runs the
 * tracking-number check first and the contact-number check second, so when both succeed the
 * carrier bubble comes first in the returned list. A null card, or one that passes neither check,
 * yields an empty list rather than null.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CarrierAction;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.utils.TedSDKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ExpressBubbleBuilder extends CardParserBase {
	private static final String TAG = "qb";
	private static String[] contactLabels = {"联系电话","取件电话","寄件电话","客服电话"};

	public BubbleEntity buildExpressBubble(CardBase card) {
		if (card != null) {
			Map<String, String> scanCollects = card.getAllData();
			// Only the value under the 快递单号 key is used; cards without it get no carrier bubble.
			if (scanCollects != null && (scanCollects.size() > 0) && scanCollects.containsKey("快递单号")
					&& isValidExpressNo(scanCollects.get("快递单号"))) {
				return createExpressEntity(scanCollects.get("快递单号"));
			}

		}
		return null;
	}

	private boolean isValidExpressNo(String expressNo) {
		// Rejects masked or short values: "SF12****78" fails on the asterisk, and any 8-character
		// number fails the length check.
		return !TextUtils.isEmpty(expressNo) && !expressNo.contains("*") && expressNo.length() >= 9;
	}

	private BubbleEntity createExpressEntity(String expressNo) {
		BubbleEntity entity = new BubbleEntity();
		entity.setId("-2");
		entity.setMatchedWords(expressNo);
		CarrierAction action = new CarrierAction(entity);
		action.setCarrierNumber(expressNo);
		action.businessType = 1;
		entity.addAction(action);
		return entity;
	}

	private BubbleEntity buildContactBubble(CardBase card) {
		// Contact bubbles are limited to cards whose formatted type starts with "0A"; a null type
		// counts as no match.
		if (card == null || card.getFormattedType() == null || !card.getFormattedType().startsWith("0A")) {
			return null;
		}

		String value = getFirstValue(card, contactLabels);
		if (TextUtils.isEmpty(value)) {
			return null;
		}

		String number = extractNumber(value);
		if (TextUtils.isEmpty(number)) {
			return null;
		}

		BubbleEntity entity = new BubbleEntity();
		entity.setId("5200004");
		entity.setMatchedWords(number);
		try {
			// The action is described as JSON text with the extracted number filled in; if
			// CommonAction throws JSONException, only this bubble is dropped, not the whole list.
			CommonAction action = new CommonAction(entity, String.format("{\"buttonText\":\"联系快递\",\"action\":\"8\",\"icon\":\"\",\"number\":\"%s\"}", number));
			entity.addAction(action);
		} catch (JSONException e) {
			TedSDKLog.e(TAG, e.getMessage());
			return null;
		}
		return entity;
	}

	// Splits on the first separator found and prefers a part that is a phone number
	private String extractNumber(String value) {
		String targetRegex = null;
		// Separators are tried in the fixed order space, 或, /, * rather than by where they occur,
		// so "400 1234/95311" splits on the space. A value with none of them is returned
		// unchanged.
		if (-1 != value.indexOf(" ") || -1 != value.indexOf("或") || -1 != value.indexOf("/") || -1 != value.indexOf("*")) {
			String[] regex = new String[] {" ", "或", "/", "*"};
			for (String str : regex) {
				if (value.contains(str)) {
					targetRegex = str;
					if (targetRegex.equals(regex[3])) {
						// split takes a regular expression, so the asterisk must be escaped to
						// match literally.
						targetRegex = "\\*";
					}
					break;
				}
			}
			String phone = null;
			String[] numArray = value.split(targetRegex);
			for (String num : numArray) {
				if (AbstractCardParser.isPhoneNumber(num)) {
					phone = num;
					break;
				}
			}
			if (phone == null) {
				// With no phone-like part the first part is kept; a value of just "/" splits into
				// an empty array and yields "".
				phone = numArray.length > 0 ? numArray[0] : "";
			}
			value = phone;
		}
		return value;
	}


	@Override
	public List<BubbleEntity> buildBubbles(CardBase card) {
		List<BubbleEntity> entities = new ArrayList<>();

		BubbleEntity expressEntity = buildExpressBubble(card);
		if (expressEntity != null) {
			entities.add(expressEntity);
		}

		BubbleEntity contactEntity = buildContactBubble(card);
		if (contactEntity != null) {
			entities.add(contactEntity);
		}

		return entities;
	}

}
