/*
 * Finds phone-number-like substrings in free text and returns them in order of appearance. A
 * single lazily created instance is shared; it holds no state, since the compiled pattern is
 * static.
 */
package com.valvario;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberExtractor {

	private static volatile PhoneNumberExtractor instance;

	private PhoneNumberExtractor() {
	}

	public static PhoneNumberExtractor getInstance() {
		if (instance == null) {
			synchronized (PhoneNumberExtractor.class) {
				if (instance == null) {
					instance = new PhoneNumberExtractor();
				}
			}
		}
		return instance;
	}

	/**
	 * The lookarounds keep a match from touching other digits, so a run of 17 or more plain digits
	 * yields nothing; "call +8613812345678 now" yields "+8613812345678", and "010-12345678"
	 * matches as one run.
	 */
	private static final Pattern PHONE_PATTERN = Pattern
			.compile("(?<!\\d)(?:(?:\\+86)?1[34578]\\d{9}|[\\d\\-]{6,16})(?!\\d)");

	public List<String> extractPhoneNumbers(String content) {
		List<String> list = new ArrayList<>();
		if (!TextUtils.isEmpty(content)) {
			Matcher matcher = PHONE_PATTERN.matcher(content);
			while (matcher.find()) {
				String phoneNumber = matcher.group(0);
				list.add(phoneNumber);
			}
		}
		return list;
	}

}
