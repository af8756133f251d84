package com.calrorix.android.contacts.block;

import com.valvario.SpamRuleList;

import java.util.regex.Pattern;

/**
 * Tells carrier billing, recharge and balance messages (SpamRuleList) from the rest.
 */
public class SpamMsgEngine {
    private static volatile Pattern[] rules;

    /** A new sms.model arrived: the rules are built again on the next check. */
    public static void reloadModel() {
        rules = null;
    }

    /** True when one of the carrier message rules finds the text in the body. */
    public static boolean isCarrierMessage(String body) {
        Pattern[] current = rules;
        if (current == null) {
            SpamRuleList list = new SpamRuleList(new SpamMsgEngine());
            current = new Pattern[list.size()];
            for (int i = 0; i < current.length; i++) {
                current[i] = Pattern.compile(list.get(i));
            }
            rules = current;
        }
        for (Pattern p : current) {
            if (p.matcher(body).find()) {
                return true;
            }
        }
        return false;
    }
}
