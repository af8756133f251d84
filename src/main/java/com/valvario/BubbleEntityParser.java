/*
 * Turns an SMS into bubble entities. searchBubbles asks the keyword parser for matching rule ids,
 * engine.queryByIds loads those rules, rules outside the feature mask are skipped, and each
 * remaining rule's regex runs on the body. For a match, each capture group that has a "{groupN}"
 * entry in the rule's JSON yields a bubble, up to three per rule, with actions parsed from that
 * entry. parseActions maps each action's numeric code to an action class and drops incomplete
 * actions. It relies on the context and engine set by AssetUpdater.attach.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.ActionBase;
import com.calrorix.android.data.bubbleAction.AppAction;
import com.calrorix.android.data.bubbleAction.CarrierAction;
import com.calrorix.android.data.bubbleAction.CmccAction;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.android.data.bubbleAction.CustomAction;
import com.calrorix.android.data.bubbleAction.DateReminderAction;
import com.calrorix.android.data.bubbleAction.IntentAction;
import com.calrorix.android.data.bubbleAction.PhoneNumberAction;
import com.calrorix.android.data.bubbleAction.PushNewsAction;
import com.calrorix.android.data.bubbleAction.QuickAppAction;
import com.calrorix.android.data.bubbleAction.QuickReplyAction;
import com.calrorix.android.data.bubbleAction.TimeReminderAction;
import com.calrorix.android.data.bubbleAction.VerificationCodeAction;
import com.calrorix.android.utils.TedSDKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BubbleEntityParser extends AssetUpdater implements BubbleProvider {

	/**
	 * Button texts that give a parsed action service 2.
	 */
	private static final String[] dangerousServiceNames = {"滴滴打车", "接送机服务"};
	private static final String TAG = "oc";
    // 268435455L enables every feature
    private long featureMask = 268435455L;

	@Override
	public List<BubbleEntity> parseBubbles(String body, String address) {
        if (DebugFlags.enabled && this instanceof SmsBubbleRepository)
            PerformanceTimer.markStageI();
		List<BubbleEntity> bubbleList = new ArrayList<BubbleEntity>();
		List<String> matchedIds = searchBubbles(body, address);
		if (matchedIds == null || matchedIds.size() == 0) {
            if (DebugFlags.enabled && this instanceof SmsBubbleRepository)
                PerformanceTimer.markStageJ();
			return bubbleList;
		}
        StringBuilder sb = new StringBuilder();
		if (DebugFlags.enabled) {
            sb.append("ids: ");
			for (String matchedId : matchedIds)
                sb.append(matchedId).append(" ");
            sb.append("\n");
            TedSDKLog.d(TAG, sb.toString());
        }
		List<BankRule> items = engine.queryByIds(matchedIds);
		if (null == items || items.size() <= 0) {
            if (this instanceof SmsBubbleRepository)
                PerformanceTimer.markStageJ();
			return bubbleList;
		}
		for (BankRule item : items) {
            // Rules whose id maps to no enabled feature bit yield no bubbles.
            if (!isActionEnabled(item.id)) {
                continue;
            }
            List<BubbleEntity> result = buildBubbles(item, body, address);
            if (result != null && result.size() > 0) {
                bubbleList.addAll(result);
            }
        }
        if (DebugFlags.enabled && this instanceof SmsBubbleRepository)
            PerformanceTimer.markStageJ();
		return bubbleList;
	}

	private List<BubbleEntity> buildBubbles(BankRule item, String body, String address) {
		List<BubbleEntity> res = new ArrayList<BubbleEntity>();
		// The recovered rule supplies the regex, JSON and id, while showType is taken from the
		// unrecovered item.
		BankRule recoveredItem = item.recover(context, engine);
		// Execute the regex expr.
		Pattern pattern;
		Matcher matcher;
		try {
			pattern = Pattern.compile(recoveredItem.regex);
			matcher = pattern.matcher(body);
		} catch (PatternSyntaxException e) {
			if (DebugFlags.enabled) {
				e.printStackTrace();
				TedSDKLog.d(TAG, e.getMessage());
			}
			return res;
		}
		// Only the first match in the body is used.
		if (!matcher.find())
			return res;
		if (DebugFlags.enabled) {
            TedSDKLog.d(TAG, "Raw item regex: " + item.regex);
            TedSDKLog.d(TAG, "Recovered item regex: " + recoveredItem.regex);
        }
		// Add bubble items
		int maxGroupCount = matcher.groupCount();
		int groupCount = 0;
		// Group 0 is the whole match; the bound is inclusive, so every capture group is visited.
		for (int group = 0; group <= maxGroupCount; ++group) {
			try {
				// The JSON is parsed again for each group; a malformed rule throws here and only
				// that group is skipped.
				JSONObject jsonObject = new JSONObject(recoveredItem.json);
				String matchString = matcher.group(group);
                TedSDKLog.d(TAG, "Matched Words: " + matchString);
				// An empty group, or one that did not take part in the match (null), is skipped,
				// except group 0.
				if (TextUtils.isEmpty(matchString) && group != 0)
					continue;
				int index = matcher.start(group);
				String key = "{group" + group + "}";

				// The raw text check avoids most lookups, but a key present only inside a value
				// still makes getString throw, which the catch absorbs.
				if (!recoveredItem.json.contains(key))
					continue;
				String json = jsonObject.getString(key);
				if (TextUtils.isEmpty(json))
					continue;
				BubbleEntity bubble = new BubbleEntity();
				// Group 0 gets index -1 and unchanged JSON; other groups get their start offset
				// and placeholder replaced. E.g. regex "code (\d+)" on "your code 1234": group 1
				// starts at 10, and "{group1}" becomes "1234".
				if (group == 0) {
					bubble.setIndex(-1);
				} else {
					bubble.setIndex(index);
					if (!TextUtils.isEmpty(matchString))
						json = json.replace(key, matchString);
				}
				bubble.setId(String.valueOf(recoveredItem.id));
				bubble.setMatchedWords(matchString);
				bubble.setShowType(item.showType);
				// Parse actions
				List<ActionBase> actions = parseActions(bubble, json);
				if (actions != null && actions.size() != 0) {
                    if (DebugFlags.enabled)
                        TedSDKLog.d(TAG, "Remote Actions size is " + actions.size());
                    bubble.addActions(actions);
                } else {
                    if (DebugFlags.enabled)
                        TedSDKLog.d(TAG, "Remote Actions is 0");
                }
				res.add(bubble);
				++groupCount;
			} catch (JSONException e) {
				if (DebugFlags.enabled)
					e.printStackTrace();
			} catch (PatternSyntaxException e) {
				if (DebugFlags.enabled) {
					e.printStackTrace();
					TedSDKLog.d(TAG, e.getMessage());
				}
			}
			// At most three bubbles per rule; groups that produced none do not count.
			if (groupCount >= 3)
				return res;
		}
		return res;
	}

	/**
	 * Each array element is read as text, parsed first as a CommonAction to learn its code, then
	 * rebuilt as the class for that code; other codes stay CommonAction. A JSON error stops the
	 * loop but keeps the actions already added.
	 */
	public static List<ActionBase> parseActions(BubbleEntity bubble, String json) {
		if (DebugFlags.enabled)
			TedSDKLog.d(TAG, "Json: " + json);
		List<ActionBase> list = new ArrayList<ActionBase>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int j = 0; j < jsonArray.length(); j++) {
				String actionJson = jsonArray.getString(j);
				CommonAction action = new CommonAction(bubble, actionJson);
				if (action.action == 19) {
					action = QuickReplyAction.fromJSON(bubble, actionJson);
				} else if (action.action == 7) {
					action = TimeReminderAction.fromJSON(bubble, actionJson);
				} else if (action.action == 21) {
					action = DateReminderAction.fromJSON(bubble, actionJson);
				} else if (action.action == 22) {
					action = PhoneNumberAction.fromJSON(bubble, actionJson);
				} else if (action.action == 12) {
					action = CarrierAction.fromJSON(bubble, actionJson);
				} else if (action.action == 16) {
					action = VerificationCodeAction.fromJSON(bubble, actionJson);
				} else if (action.action == 6) {
					action = AppAction.fromJSON(bubble, actionJson);
				} else if (action.action == 25) {
					action = IntentAction.fromJSON(bubble, actionJson);
				} else if (action.action == 23) {
					action = new CmccAction(bubble, actionJson);
				} else if (action.action == 26) {
					action = new CustomAction(bubble, actionJson);
				} else if (action.action == 27) {
					action = new PushNewsAction(bubble, actionJson);
				} else if (action.action == 28) {
					action = QuickAppAction.fromJSON(bubble, actionJson);
				}
				// A null from a factory drops just that element.
				if (action == null)
					continue;
				// Actions without their target are dropped: code 3 without url, 8 without number,
				// 10 without address, 25 without a URI string.
				if (action.action == 3 && TextUtils.isEmpty(action.url))
					continue;
				if (action.action == 8 && TextUtils.isEmpty(action.number))
					continue;
				if (action.action == 10 && TextUtils.isEmpty(action.address))
					continue;
				if (action.action == 25 && TextUtils.isEmpty(((IntentAction) action).mUriStr))
					continue;
				// Actions with this one fixed button text are always dropped.
				if ("阿里巴巴".equals(action.buttonText))
					continue;
				// Code 6 is given service 3, but a button text in dangerousServiceNames then
				// overrides it to 2.
				if (action.action == 6)
					action.service = 3;
				for (String name : dangerousServiceNames) {
					if (name.equals(action.buttonText)) {
						action.service = 2;
						break;
					}
				}
				list.add(action);
			}
		} catch (JSONException e) {
			if (DebugFlags.enabled)
				TedSDKLog.d(TAG, e.getMessage());
		}
		return list;
	}

    /**
     * E.g. mask 8 and id 150000: the flag is 8 and 8 & 8 == 8, so enabled; id 60000 maps to -1 and
     * is disabled unless the mask is the all-features value.
     */
    private boolean isActionEnabled(int type) {
        if (featureMask == 268435455L)
            return true;
        long typeFlag = getFeatureFlag(type);
        if (typeFlag == -1)
            return false;
        return (featureMask & typeFlag) == typeFlag;
    }

    // Maps a rule id to its feature bit, or -1 when it belongs to no feature
    private long getFeatureFlag(int type) {
        if (type == 50001)
            return 1L;
        if (type >= 50002 && type <= 50004)
            return 2L;
        if (type == 50005)
            return 4L;
        if (type == 50006)
            return 256L;
        if (type == 50007 || type == 50008)
            return 64L;
        if (type == 50009)
            return 128L;
        if (type == 50010)
            return 512L;
        if (type == 50011)
            return 65536L;
        // Every other id below 100000, including those below 50001 and 50012 to 99999, maps to no
        // feature.
        if (type < 100000)
            return -1;
        if (type < 200000)
            return 8L;
        if (type < 300000)
            return 16L;
        if (type < 400000)
            return 1024L;
        if (type < 500000)
            return 32768L;
        if (type < 600000)
            return 2048L;
        // Ids 600000 to 999999 map to no feature.
        if (type < 1000000)
            return -1;
        if (type < 2000000)
            return 32L;
        if (type < 3000000)
            return 8192L;
        if (type < 4000000)
            return 4096L;
        if (type < 5000000)
            return 16384L;

        // Ids of 5000000 and above map to no feature.
        return -1;
    }

    /**
     * The ids of the rules whose keywords the message holds; by default the keyword index.
     */
    protected List<String> searchBubbles(String text, String subMatch) {
        // Text becomes the body and subMatch the address, as runParse expects them reversed.
        return runParse(subMatch, text);
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
