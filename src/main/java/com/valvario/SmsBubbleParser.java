/*
 * Turns links found by Linkifier into bubble entities: URLs and email addresses get a CommonAction
 * button, while phone numbers get a PhoneNumberAction. Two static helpers rewrite SMS text with
 * PhonePatterns' main and extra patterns. A static initializer installs UrlNormalizer as the
 * PhonePatterns decryptor when the class loads.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.android.data.bubbleAction.PhoneNumberAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmsBubbleParser implements BubbleProvider {

	static {
		PhonePatterns.setDecryptor(new UrlNormalizer());
	}

	private final int matchFlags;

	public SmsBubbleParser(int linkFlags) {
		this.matchFlags = linkFlags;
	}


	@Override
	public List<BubbleEntity> parseBubbles(String smsText, String sender) {
		List<LinkSpec> linkSpecs = Linkifier.extractLinks(smsText, matchFlags);
		// No links gives an immutable empty list, so callers must not add to it.
		if (linkSpecs.isEmpty()) {
			return Collections.emptyList();
		} else {
			List<BubbleEntity> entities = new ArrayList<BubbleEntity>();
			for (LinkSpec spec : linkSpecs) {
				int id, action;
				String text;
				// Option 1 maps to id -7, action 3 and a link button; option 2 maps to id -8,
				// action 9 and an email button; option 4 maps to id -6, action 22. Any other
				// option is skipped.
				switch (spec.option) {
					case 1:
						id = -7;
						action = 3;
						text = "打开链接";
						break;

					case 2:
						id = -8;
						action = 9;
						text = "发送邮件";
						break;

					case 4:
						id = -6;
						action = 22;
						text = "";
						break;

					default:
						continue;
				}

				BubbleEntity entity = new BubbleEntity();
				entity.setId(String.valueOf(id));
				entity.setMatchedWords(spec.content);
				entity.setIndex(spec.start);
				entity.setShowType(2);

				CommonAction ab;

				if (spec.option == 1 || spec.option == 2) {
					ab = new CommonAction(entity);
					ab.showType = 2;
					ab.buttonText = text;
					ab.url = spec.url;
					ab.action = action;
				} else {
					// On the phone branch only the number is taken from spec.url.
					ab = new PhoneNumberAction(entity);
					ab.number = spec.url;
				}
				entity.addAction(ab);
				entities.add(entity);
			}
			return entities;
		}
	}

	/**
	 * 将短信内容中的URL部分打码
	 */
	public static String normalizeUrls(String smsText) {
		if (smsText == null || "".equals(smsText.trim())) {
			return smsText;
		}
		// Every match of the main pattern is replaced with the literal "http"; null or
		// whitespace-only text is returned unchanged.
		return smsText.replaceAll(PhonePatterns.getMainPattern().pattern(), "http");
	}

	public static String stripSeparators(String smsText) {
		if (smsText == null || "".equals(smsText.trim())) {
			return smsText;
		}
		// Every match of the extra pattern becomes a single space, with the same null and blank
		// guard as above.
		return smsText.replaceAll(PhonePatterns.getExtraPattern().pattern(), " ");
	}

	@Override
	public boolean isReady() {
		return false;
	}
}
