/*
 * Builds a one-tap callback bubble from a card's caller number. buildBubbles accepts only the
 * single call-back formatted type and delegates to buildCallBubble. That method takes the first
 * non-empty value among the number keys and attaches a CommonAction built from JSON text.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.utils.TedSDKLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBackParser extends CardParserBase {
    private static final String TAG = "px";
    /**
     * Tried in order by getFirstValue; the first key with a non-empty value wins.
     */
    private static String[] callKeys = new String[] {
            "首个来电号码",
            "来电号码"};
    private static String callType = "10FF52FF";// 来电回拨
    @Override
    public List<BubbleEntity> buildBubbles(CardBase card) {
        // Returns a list on every path: empty for a null card, another type, a missing number or a
        // failed action.
        List<BubbleEntity> bubbles = new ArrayList<BubbleEntity>();
        if (card == null)
            return bubbles;
        if (callType.equals(card.getFormattedType())) {
            BubbleEntity bubble = buildCallBubble(card);
            if (bubble != null)
                bubbles.add(bubble);
        }

        return bubbles;
    }

    private BubbleEntity buildCallBubble(CardBase card) {
        String callPhoneNum = getFirstValue(card, callKeys);

        if (TextUtils.isEmpty(callPhoneNum))
            return null;

        BubbleEntity bubble = new BubbleEntity();
        bubble.setId("5200001");// 固定id
        bubble.setShowType(1);

        bubble.setMatchedWords(callPhoneNum);
        // 回拨按钮 action 为 8；号码经 JSON 转义后写入
        String action = String.format("{"
                + "\"buttonText\":\"一键回拨\","
                + "\"action\":\"8\"," + "\"icon\":\"\","
                + "\"number\":%s" + "}", JSONObject.quote(callPhoneNum));
        // If CommonAction rejects the JSON text, the error is logged and null is returned, so
        // buildBubbles adds nothing.
        try {
            bubble.addAction(new CommonAction(bubble, action));
        } catch (JSONException e) {
            TedSDKLog.e(TAG, e.getMessage());
            return null;
        }
        return bubble;

    }
}
