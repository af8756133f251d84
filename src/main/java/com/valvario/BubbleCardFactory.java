/*
 * Converts a bubble match and its action into a display card for three cases: parcel notices,
 * copyable codes, and English verification messages. Each builder fills the same parts: a matched
 * id, a title key with an empty value, a subtitle mapping a label to the bubble's matched words,
 * the full SMS under a data key, a formatted type and a one-action list. Every card is marked as
 * converted.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.ActionBase;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.smscard.CardExpress;
import com.calrorix.android.utils.TedSDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BubbleCardFactory {
    private final static String TAG = "of";

    BubbleCardFactory() {
    }

    /**
     * Uses matched id -2, where the copy-code and verification builders use -1; the matched words
     * become the tracking-number subtitle.
     */
    public static CardBase createExpressCard(BubbleEntity bubble, ActionBase actionBase, String content) {
        CardExpress card = new CardExpress();
        card.setMatchedId(Integer.parseInt("-2"));

        Map<String, String> titleMap = new HashMap<String, String>();
        titleMap.put("快递通知", "");
        card.setTitle(titleMap);
        card.mCardType = 28;

        Map<String, String> subtitleMap = new HashMap<String, String>(1);
        subtitleMap.put("快递单号", bubble.getMatchedWords());
        card.setSubTitle(subtitleMap);

        card.from = "converted";

        Map<String, String> data = new HashMap<String, String>(1);
        data.put("短信内容", content);
        card.addData(data);
        card.setFormattedType("0AFF25FF");

        List<ActionBase> actions = new ArrayList<ActionBase>();
        actions.add(actionBase);
        card.setActions(actions);
        return card;
    }

    public static CardBase createCopyCodeCard(BubbleEntity bubble, ActionBase actionBase, String content) {
        TedSDKLog.d(TAG, "getCardBaseFromVerification Start");
        CardBase card = new CardBase();
        card.setMatchedId(Integer.parseInt("-1"));

        Map<String, String> titleMap = new HashMap<String, String>();
        titleMap.put("验证消息", "");
        card.setTitle(titleMap);
        card.mCardType = 33;

        Map<String, String> subtitleMap = new HashMap<String, String>();

        // 自适应名字 将button之前的词去掉
        String title = actionBase.buttonText.replace("复制", "");
        // E.g. button text 复制验证码 gives the label 验证码; every occurrence of 复制 is removed, not only
        // a leading one.
        subtitleMap.put(title, bubble.getMatchedWords());
        card.setSubTitle(subtitleMap);

        card.from = "converted";

        Map<String, String> data = new HashMap<String, String>(1);
        data.put("短信内容", content);
        card.addData(data);
        // Only the exact button text 复制密码 selects the alternative formatted type.
        if ("复制密码".equals(actionBase.buttonText)) {
            card.setFormattedType("30FF76FF");
        } else {
            card.setFormattedType("0EFF76FF");
        }
        List<ActionBase> actions = new ArrayList<ActionBase>(1);
        actions.add(actionBase);
        card.setActions(actions);
        return card;
    }

    public static CardBase createVerificationCard(BubbleEntity bubble, ActionBase actionBase, String content) {
        TedSDKLog.d(TAG, "getCardBaseFromVerification Start");
        CardBase card = new CardBase();
        card.setMatchedId(Integer.parseInt("-1"));

        Map<String, String> titleMap = new HashMap<String, String>();
        titleMap.put("Verification Reminder", "");
        card.setTitle(titleMap);
        card.mCardType = 33;

        Map<String, String> subtitleMap = new HashMap<String, String>();

        String title = "";
        // With empty content no subtitle entry is added, so the card gets an empty subtitle map.
        if (TextUtils.isEmpty(content) == false) {
            // Checks are case-sensitive and ordered: the OTP spellings win over password, which
            // wins over the button text, so a message with only a capitalised Password falls to
            // the button-text branch.
            if ((content.contains("OTP")) || (content.contains("one time password"))
                    || (content.contains("One Time Password"))
                    || (content.contains("One time password"))) {
                title = "OTP";
            } else if (content.contains("password")) {
                title = "Password";
            } else {
                title = actionBase.buttonText.replaceAll("Copy ", "");

                if (!TextUtils.isEmpty(title)) {
                    char[] cs = title.toCharArray();
                    // Subtracting 32 turns an ASCII lowercase first letter into uppercase, e.g.
                    // Copy code becomes code and then Code; any other first character is left as
                    // it is.
                    if (cs[0] >= 'a' && cs[0] <= 'z') {
                        cs[0] -= 32;
                    }
                    title = String.valueOf(cs);
                }
            }
            subtitleMap.put(title, bubble.getMatchedWords());
        }

        card.setSubTitle(subtitleMap);

        card.from = "converted";

        Map<String, String> data = new HashMap<String, String>(1);
        data.put("Message", content);
        card.addData(data);
        card.setFormattedType("13FF75FF");

        List<ActionBase> actions = new ArrayList<ActionBase>(1);
        actions.add(actionBase);
        card.setActions(actions);
        return card;
    }
}
