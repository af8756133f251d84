/*
 * Finds reply options in an SMS and turns them into quick-reply BubbleEntity objects, but only for
 * senders that do not look like phone numbers. It masks keywords, tries a fixed table of
 * whole-message survey patterns first, and falls back to RuleMatcher's rules only when no such
 * pattern matches. A trailing bracketed tag is stripped from each Reply. Replies that share the
 * same underlined text are merged into one entity holding several actions.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.core.ReplyMsgItem;
import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.ActionBase;
import com.calrorix.android.data.bubbleAction.QuickReplyAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuickReplyParser implements BubbleProvider {
	
	private static final String TAG = "ow";
	/**
	 * Maps each whole-message pattern to the number of reply options it implies; insertion order
	 * is kept, so the first pattern listed that matches is the one used.
	 */
	private static final Map<Pattern, Integer> patternCounts = new LinkedHashMap<Pattern, Integer>();

	static {
		// A survey text that lists score bands; a match yields 10 replies, "1" through "10".
		patternCounts.put(Pattern.compile(".*([0-9]{2})分为十分满意.*([0-9])分为满意.*([0-9][—至][0-9])分为一般.([0-9])分以下为不满意.*(?:请回复相应数字).*"), 10);
	}

	private static volatile QuickReplyParser instance;

	private RuleMatcher replyParser = new RuleMatcher();

	private String[] keywords = { "回单" };
	private String trailingTagRegex = ".+([【\\[].*[】\\]])$";

	private QuickReplyParser() {
	}

	public static QuickReplyParser getInstance() {
		if (instance == null) {
			synchronized (QuickReplyParser.class) {
				if (instance == null) {
					instance = new QuickReplyParser();
				}
			}
		}
		return instance;
	}

	@Override
	public List<BubbleEntity> parseBubbles(String originSmsText, String address) {
		if (DebugFlags.enabled) {
			PerformanceTimer.markStageM();
		}

		// A phone-number sender gets null rather than an empty list, so callers must handle both.
		if (AbstractCardParser.isPhoneNumber(address)) {
			return null;
		}

		// Each keyword becomes an equal-length run of a placeholder character, which hides it from
		// the reply rules while keeping every offset unchanged.
		String smsText = maskKeywords(originSmsText);

		List<BubbleEntity> entityList = new ArrayList<BubbleEntity>();
		List<Reply> replyList = new ArrayList<Reply>();

		if (!TextUtils.isEmpty(smsText)) {
			List<Reply> patternReplyList = matchPatterns(smsText);
			if (!patternReplyList.isEmpty()) {
				replyList.addAll(patternReplyList);

			} else {
				replyList = replyParser.matchRules(smsText);

			}

			for (Reply reply : replyList) {

				reply = cleanReply(reply);
				boolean isEqual = false;
				// Linear search over the entities built so far: a reply whose underline equals an
				// entity's matched words becomes an extra action on that entity instead of a new
				// bubble.
				for (BubbleEntity entity : entityList) {
					if (TextUtils.equals(reply.getUnderline(), entity.getMatchedWords())) {
						isEqual = true;

						// Once an entity gains a second action, its first action's button text is
						// set from its item description so that every button is labelled.
						List<ActionBase> actionbases = entity.getActions();
						if (actionbases != null) {
							if (actionbases.size() > 0) {
								QuickReplyAction quickReplyAction = (QuickReplyAction) actionbases
										.get(0);
								actionbases.get(0).buttonText = quickReplyAction.getItem().description;
							}
						}
						ReplyMsgItem item = ReplyMsgItem.fromReply(reply, address);
						if (item != null) {
							ActionBase action = item.toAction(entity);
							action.buttonText = item.description;
							entity.addAction(action);
						}

						break;
					}
				}

				if (!isEqual) {
					BubbleEntity bubbleEntity = new BubbleEntity();
					bubbleEntity.setId("-5");
					bubbleEntity.setMatchedWords(reply.getUnderline());
					bubbleEntity.setIndex(reply.getPosition());
					ReplyMsgItem item = ReplyMsgItem.fromReply(reply, address);
					if (item != null) {
						ActionBase action = item.toAction(bubbleEntity);
						bubbleEntity.addAction(action);
					} else {
						// A reply that yields no ReplyMsgItem creates no entity, so a later reply
						// with the same underline can still start a new one.
						continue;
					}

					entityList.add(bubbleEntity);
				}
			}
		}

		if (DebugFlags.enabled) {
			PerformanceTimer.markStageN();
		}

		return entityList;
	}

	/**
	 * The replacement has the same length as the keyword, so positions found later still point
	 * into originSmsText.
	 */
	private String maskKeywords(String src) {
		for (String keyword : keywords) {
			char[] code = new char[keyword.length()];
			for (int i = 0; i < code.length; i++) {
				code[i] = 9650; // 0x25b2
			}
			src = src.replace(keyword, new String(code));
		}
		return src;
	}

	/**
	 * With the greedy ".+" and an end anchor, group 1 is the bracketed tag that ends the string;
	 * for example, "ab【X】" becomes "ab". The pattern is compiled on each call.
	 */
	private String stripTrailingTag(String src) {
		Pattern pattern = Pattern.compile(trailingTagRegex);
		Matcher smsMatcher = pattern.matcher(src);
		boolean find = smsMatcher.find();
		if (find) {
			String matcherText = smsMatcher.group(1);
			src = src.replace(matcherText, "");
		}
		return src;
	}

	private Reply cleanReply(Reply reply) {
		if (!TextUtils.isEmpty(reply.getDescription())) {
			reply.setDescription(stripTrailingTag(reply.getDescription()));
		}

		if (!TextUtils.isEmpty(reply.getUnderline())) {
			reply.setUnderline(stripTrailingTag(reply.getUnderline()));
		}

		if (!TextUtils.isEmpty(reply.getContent())) {
			reply.setContent(stripTrailingTag(reply.getContent()));
		}

		return reply;
	}

	/**
	 * Only the first pattern that matches is used, and its count decides how many replies are
	 * built.
	 */
	private List<Reply> matchPatterns(String smsText) {
		List<Reply> replyList = new ArrayList<Reply>();
		for (Map.Entry<Pattern, Integer> entry : patternCounts.entrySet()) {
			Pattern pattern = entry.getKey();
			Matcher matcher = pattern.matcher(smsText);
			if (matcher.find()) {
				replyList.addAll(extractReplies(entry.getValue(), matcher));
				break;
			}
		}
		return replyList;
	}

	/**
	 * 匹配到的所有组都用一个Reply表示
	 */
	private List<Reply> extractReplies(int count, Matcher matcher) {
		List<Reply> replyList = new ArrayList<Reply>();
		// Builds replies numbered 1 to count, each with content and underline "i", description
		// "回复i", priority 4, and a position from findGroupStart.
		for (int i = 1; i <= count; i++) {
			Reply reply = new Reply();
			reply.setContent(String.valueOf(i));
			reply.setPriority(4);
			reply.setDescription("回复" + i);
			reply.setUnderline(String.valueOf(i));
			reply.setPosition(findGroupStart(i, matcher));
			reply.setUnderline(String.valueOf(i));
			reply.setEditable(true);
			reply.setMulti(false);

			replyList.add(reply);
		}
		return replyList;
	}

	/**
	 * Returns the start of the first group equal to i, or the offset of i inside a group
	 * containing "—", and -1 when neither holds. For example, with i=8 and group "6—8" starting at
	 * 40, indexOf gives 2, so the result is 42.
	 */
	private int findGroupStart(int i, Matcher matcher) {
		for (int j = 1; j <= matcher.groupCount(); j++) {
			String groupText = matcher.group(j);
			if (groupText.equals(String.valueOf(i))) {
				return matcher.start(j);
			} else if (groupText.contains(String.valueOf(i))) {
				if (groupText.contains("—")) {
					int p = groupText.indexOf(String.valueOf(i));
					return matcher.start(j) + p;
				}
			}
		}
		return -1;
	}

	@Override
	public boolean isReady() {
		return false;
	}
}
