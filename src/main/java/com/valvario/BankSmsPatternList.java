/*
 * Builds a list holding two compiled regexes in a fixed order, ready for use like any ArrayList.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class BankSmsPatternList extends ArrayList<Pattern> {

    public BankSmsPatternList() {
        add(Pattern.compile(
        "\\[(?:.+?(?:[银农商工]行|农[信金].*|.*信合|信用卡|金卡|银联)|农行(?:.{2,5}分行)?)\\](?!话费托收业务)"));

        add(Pattern.compile("(?:\\[.+邮政\\].+金额|.+金额\\[.+邮政\\]|尾号\\d+.*卡.*消费.*(?:余额)?)"));
    }
}
