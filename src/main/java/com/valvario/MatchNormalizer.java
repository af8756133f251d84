/*
 * Text transform that ignores the matcher and returns PhonePatterns.keepDigitsAndPlus of the
 * content.
 */
package com.valvario;

import java.util.regex.Matcher;

final class MatchNormalizer implements Linkifier.TextTransform
{
	@Override
	public final String transform(Matcher m, String content) {
		return PhonePatterns.keepDigitsAndPlus(content);
	}
}
