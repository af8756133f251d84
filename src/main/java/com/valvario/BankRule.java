package com.valvario;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.smscard.CardbaseFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A rule of the rule databases: its regex, the actions (JSON) a bubble rule offers per group,
 * and for a card rule the card type, title, subtitle label and the labels of its groups.
 */
public class BankRule {
    public int id;
    public String regex;
    public String number;
    public String jsonString;
    public String json;
    public String keys;
    public String type;
    public int showType;
    public String cardTitle;
    public String cardSubtitle;

    /**
     * The rule ready to run: the stored texts ship plain, so the regex is used as stored and the
     * action JSON is the stored one.
     */
    public BankRule recover(Context context, SmsRuleDatabase database) {
        BankRule rule = new BankRule();
        rule.id = id;
        rule.regex = regex;
        rule.number = number;
        rule.jsonString = jsonString;
        rule.json = json != null ? json : jsonString;
        rule.keys = keys;
        rule.type = type;
        rule.showType = showType;
        rule.cardTitle = cardTitle;
        rule.cardSubtitle = cardSubtitle;
        return rule;
    }

    /**
     * The card of a message the regex matches: group n's value goes under the n-th label of keys
     * (labels separated by commas), the subtitle label's value becomes the subtitle.
     */
    public CardBase createCard(String content) {
        Matcher matcher = Pattern.compile(regex).matcher(content);
        if (!matcher.find()) {
            return null;
        }
        CardBase card = CardbaseFactory.creator(type);
        card.setMatchedId(id);
        card.setFormattedType(type);
        Map<String, String> title = new HashMap<>(1);
        title.put(cardTitle == null ? "" : cardTitle, "");
        card.setTitle(title);
        Map<String, String> data = new LinkedHashMap<>();
        String[] labels = TextUtils.isEmpty(keys) ? new String[0] : keys.split(",");
        for (int i = 0; i < labels.length && i < matcher.groupCount(); i++) {
            String value = cleanValue(matcher.group(i + 1));
            if (!TextUtils.isEmpty(value)) {
                data.put(labels[i].trim(), value);
            }
        }
        if (!TextUtils.isEmpty(cardSubtitle) && data.containsKey(cardSubtitle)) {
            Map<String, String> subtitle = new HashMap<>(1);
            subtitle.put(cardSubtitle, data.remove(cardSubtitle));
            card.setSubTitle(subtitle);
        }
        card.addData(data);
        return card;
    }

    /**
     * A value without the blanks and separators around it.
     */
    public static String cleanValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("^[\\s,，:：;；。.]+|[\\s,，:：;；。.]+$", "");
    }
}
