/*
 * Pulls a code out of message text through tiers of regex patterns that subclasses supply. Text
 * containing a verification-code keyword, or that the subclass blacklists, is rejected before any
 * matching. The rest is normalized and tried on the primary patterns, then the secondary ones,
 * then the fallback patterns, and finally a second secondary pass on text with its leading part
 * stripped. matchPattern turns the first usable capture of a pattern into a single result.
 */
package com.valvario;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractPatternMatcher {

	/**
	 * Compared with the lowercased captured value by whole-word equality, so a capture of "Code"
	 * is skipped but "code123" is kept.
	 */
	public static final List<String> stopWords = Arrays.asList(
			"opt",
			"code",
			"it",
			"this",
			"for",
			"only",
			"scan",
			"please",
			"word",
			"anytime",
			"google",
			"mailed",
			"love");

	public ExtractResult match(String text) {
		// return null if the text contains code keywords
		if (containsCodeKeyword(text)) {
			return null;
		}

		if (isBlacklisted(text)) {
			return null;
		}

		String normalized = normalize(text);
		ExtractResult result = matchPrimary(normalized);
		if (result != null && !result.getResults().isEmpty()) {
			return result;
		}
		result = matchSecondary(normalized);
		// The fallback tier and the stripped retry run only when a secondary pattern matched
		// without yielding a value; a null secondary result is returned as is.
		if (result != null && result.getResults().isEmpty()) {
			List<PatternEntry> answerPatterns = getFallbackPatterns();
			if (answerPatterns != null) {
				for (PatternEntry entry : answerPatterns) {
					ExtractResult hintAnswer = matchPattern(entry, normalized);
					if (hintAnswer != null) {
						return hintAnswer;
					}
				}
			}
			normalized = stripLeadingText(normalized).trim();
			result = matchSecondary(normalized);
		}
		
		return result;
	}

	/**
	 * Stops at the first pattern that matched at all, even if its result holds no value; match
	 * then moves on to the secondary tier.
	 */
	private ExtractResult matchPrimary(String text) {
		List<PatternEntry> entries = getPrimaryPatterns();
		for (PatternEntry entry : entries) {
			ExtractResult hintAnswer = matchPattern(entry, text);
			if (hintAnswer != null) {
				return hintAnswer;
			}
		}
		return null;
	}

	/**
	 * Returns the first result that holds a value; otherwise the result of the last pattern that
	 * matched without one, or null.
	 */
	protected ExtractResult matchSecondary(String text) {
		List<PatternEntry> entries = getSecondaryPatterns();
		ExtractResult dup = null;
		for (PatternEntry entry : entries) {
			ExtractResult value = matchPattern(entry, text);
			if (value != null) {
				dup = value;
			}
			if (value != null && !value.getResults().isEmpty()) {
				return value;
			}
		}
		return dup;
	}

	/**
	 * Needs at least one capture group. Each find takes the first non-null group; the first value
	 * that is not a stop word is added and ends the loop, so a result holds at most one value,
	 * while actionInfo keeps the whole text of the first find even if that find was skipped.
	 */
	protected ExtractResult matchPattern(PatternEntry entry, String text) {
		ExtractResult extractResult = null;
		
		ExtractResult.MatchType current = entry.getType();
		Matcher matcher = entry.getPattern().matcher(text);
		
		while (matcher.find() && matcher.groupCount() > 0) {
			if (extractResult == null) {
				extractResult = new ExtractResult(text);
				extractResult.setActionInfo(matcher.group());
			}

			String value = null;
			int groupCount = matcher.groupCount();
			for (int i = 1; i <= groupCount; i++) {
				value = matcher.group(i);
				if (value != null) {
					break;
				}
			}

			if (value == null) {
				continue;
			}

			if (value != null && stopWords.contains(value.toLowerCase())) {
				continue;
			}

			// A lone "-" fails this pattern and is kept as is.
			if (value.matches("^[\\-].+") && value.length() > 1) {
				value = value.substring(1, value.length()); // 如 - 781588, - aaaaa
			}
			if (value != null) {
				extractResult.setCurrentText(text);
				extractResult.setMatchType(current);
				extractResult.addResult(new ExtractResult.CodeResult(current.toString(), value));
				break;
			}
		}

		return extractResult;
	}

	protected static boolean containsCodeKeyword(String text) {
		// The groups around the core are optional, so any occurrence of 验证码, 安全码 or their forms
		// with 代 is enough for find to succeed.
		Pattern keyword = Pattern.compile("\\s?([为|是|用作])?[a-zA-Z\\s\\u4e00-\\u9fa5]*?(?:验证|安全)代?码([为|是][：:]?)?");
		Matcher m = keyword.matcher(text);
		if (m.find()) {
			return true;
		}
		return false;
	}

	// 短信黑名单
	protected abstract boolean isBlacklisted(String text);
	protected abstract List<PatternEntry> getPrimaryPatterns();
	protected abstract String normalize(String text);
	protected abstract List<PatternEntry> getSecondaryPatterns();
	protected abstract String stripLeadingText(String text);
	protected abstract List<PatternEntry> getFallbackPatterns();

	/**
	 * Pairs a compiled pattern with the match type whose toString labels each value it yields.
	 */
	public static class PatternEntry {

		protected ExtractResult.MatchType type;
		protected Pattern pattern;

		public ExtractResult.MatchType getType() {
			return type;
		}

		public Pattern getPattern() {
			return pattern;
		}

		public PatternEntry(ExtractResult.MatchType type, Pattern pattern) {
			super();
			this.type = type;
			this.pattern = pattern;
		}
	}
}
