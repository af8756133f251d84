/*
 * Pulls a host name and bracketed titles out of message text through static helpers. extractUrl
 * returns the host of the first pattern match unless it starts with a listed short-link prefix,
 * and extractBracketTitles collects text inside [] or 【】 at the start and end of the content.
 */
package com.valvario;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextPatterns {
	/**
	 * Entries pair by position with CLOSE_BRACKETS, which has the same nine characters in closing
	 * form.
	 */
	private static final char[] OPEN_BRACKETS = { '(', '[', '{', '［', '【', '《',
			'<', '（', '“' };
	private static final char[] CLOSE_BRACKETS = { ')', ']', '}', '］', '】', '》',
			'>', '）', '”' };
	private static final char[] PUNCTUATION = { '!', '@', '#', '$', '^', '！',
			'。', ':', '：', '.', '\'', '"', ',', '，', '?', '？', '、' };

	// 可识别的URL模式如下：
	// 1. 例如： http://baidu.com/test
	// 2. 例如： ftp://baidu.com/test
	// 3. 例如： t.cn/test
	// 4. 例如： dwz.cn/test
	private static final Pattern URL_PATTERN = Pattern
			.compile("(?:(?:https?|ftp)://)?((?:t.cn/|dwz.cn/)?[^/:]+)");

	public static String extractUrl(String content) {
		if (!TextUtils.isEmpty(content)) {
			Matcher m = URL_PATTERN.matcher(content);
			if (m != null && m.find()) {
				String host = m.group(1);
				// short-link hosts are not returned
				if (!host.startsWith("t.cn") && !host.startsWith("dwz.cn")
						&& !host.startsWith("dwz.n")
						&& !host.startsWith("t.im")
						&& !host.startsWith("TENPAY.COM")) {
					return host;
				}
			}
		}
		return null;
	}

	/**
	 * Content must not be null, since it is trimmed before any check; the result is empty unless a
	 * matching bracket pair is present.
	 */
	public static List<String> extractBracketTitles(String content) {
		String entry = null;
		List<String> titles = new ArrayList<String>();
		int bracketLength = 1;
		content = content.trim();
		int length = content.length();
		if ((content.contains("[") && content.contains("]"))
				|| (content.contains("【") && content.contains("】"))) {
			if (content.startsWith("[")) {
				int index = content.indexOf("]");
				// The closing bracket must not be the last character, so text fully wrapped as
				// "[Bank]" adds nothing here.
				if (index > 0 && index < length - bracketLength) {
					entry = content.substring(bracketLength, index);
					titles.add(entry);
				}
			} else if (content.startsWith("【")) {
				int index = content.indexOf("】");
				if (index > 0 && index < length - bracketLength) {
					entry = content.substring(bracketLength, index);
					titles.add(entry);
				}
			}
			if (content.endsWith("]")) {
				// The opening bracket must not be at index 0; in "[Bank]Your code is 1234[Pay]"
				// the list becomes "Bank" then "Pay".
				int indexLeft = content.lastIndexOf("[");
				if (indexLeft > 0 && indexLeft < length - bracketLength) {
					entry = content.substring(indexLeft + bracketLength,
							length - bracketLength);
					titles.add(entry);
				}
			} else if (content.endsWith("】")) {
				int indexLeft = content.lastIndexOf("【");
				if (indexLeft > 0 && indexLeft < length - bracketLength) {
					entry = content.substring(indexLeft + bracketLength,
							length - bracketLength);
					titles.add(entry);
				}
			}
		}
		return titles;
	}

}
