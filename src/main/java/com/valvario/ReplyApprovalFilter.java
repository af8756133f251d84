/*
 * Overrides isEnabled to report whether the text contains a match for one fixed regex with two
 * alternatives.
 */
package com.valvario;

import java.util.regex.Pattern;

public class ReplyApprovalFilter extends UpdatePolicy {
    private static Pattern REPLY_PATTERN = Pattern.compile("(?<!微信)回复数字.*监督.*[:：](\\d+)(?:[\\u4E00-\\u9FFF]{1,10}[；;])|审批短信.*?请您审批.*?回复.*?您的审批意见");

    @Override
    public boolean isEnabled(String str) {
        return REPLY_PATTERN.matcher(str).find();
    }
}
