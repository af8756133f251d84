/*
 * Finds links in a string by running up to three pattern scans chosen by a bit mask. Each accepted
 * match is collected as a LinkSpec, and the list is then sorted and cleared of overlaps. Whole
 * matches go through collectMatches and applyPrefix, while capturing groups of the extra pattern
 * go through collectGroups with the digit-count filter and the transform. The shared filter and
 * transform instances have no fields.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Linkifier
{	
	private static final String[] schemes = new String[] {
		"http://", "https://", "rtsp://", "ftp://"
	};
	private static final String[] mailtoPrefixes = new String[] {
		"mailto:"
	};
	private static final String[] telPrefixes = new String[] {
		"tel:"
	};
	
	public static final MatchFilter emailFilter = new AtSignMatchFilter();
	public static final MatchFilter numberFilter = new DigitCountFilter();
	public static final TextTransform textTransform = new MatchNormalizer();
	
	public interface MatchFilter{
		/**
		 * Examines the character span matched by the pattern and 
		 * indicates acceptance or rejection of the match
		 * @param s the input text to examine
		 * @param start the index of the first character in the matched range
		 * @param end the index of the first character past the end of the 
		 *     matched range
		 * @return true to allow the link, false to reject it
		 */
		boolean accept(CharSequence s, int start, int end);
	}
	
	public interface TextTransform{
		String transform(Matcher m, String content);
	}
	
	public static final List<LinkSpec> extractLinks(String content, int mask)
	{
		ArrayList<LinkSpec> linkSpecs = new ArrayList<LinkSpec>();
		
		// Null or empty content, or a zero mask, returns an empty list.
		if (content == null || content.isEmpty() || mask == 0) {
			return linkSpecs;
		}
		// Each scan stores its own bit as the option. For example, mask 5 runs this scan and the
		// group scan but skips the mailto scan.
		if ((mask & 1) != 0) {
			collectMatches(linkSpecs, content, PhonePatterns.getMainPattern(), 
					schemes, emailFilter, null, 1);
		}
		if ((mask & 2) != 0) {
			collectMatches(linkSpecs, content, PhonePatterns.getAltPattern(), 
					mailtoPrefixes, null, null, 2);
		}
		if ((mask & 4) != 0) {
			collectGroups(linkSpecs, content, numberFilter, textTransform, 4);
		}
		
		// Overlaps are removed only after every scan has run, so links found by different bits
		// compete with each other.
		removeOverlaps(linkSpecs);
		return linkSpecs;
	}
	
	private static final String applyPrefix(String content, String[] prefixes,
			Matcher m, TextTransform transform) 
	{
		// The transform runs before prefix matching, so prefixes are checked against the
		// transformed text.
		if (transform != null) {
			content = transform.transform(m, content);
		}
		
		for (int i = 0; i < prefixes.length; i++) {
			if (content.regionMatches(true, 0, prefixes[i], 0, prefixes[i].length())) {
				if (!content.regionMatches(false, 0, prefixes[i], 0, prefixes[i].length())) {
					content = prefixes[i] + content.substring(prefixes[i].length());
				}
				break;
			}
		}
		return content;
	}
	
	private static void collectMatches(List<LinkSpec> linkSpecs, 
			CharSequence content, Pattern pattern, String[] prefixes,
			MatchFilter matchFilter, TextTransform transform, int option) 
	{
		Matcher m = pattern.matcher(content);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			// A null filter accepts every match.
			if (matchFilter == null || matchFilter.accept(content, start, end)) {
				String match = m.group(0);
				String url = applyPrefix(match, prefixes, m, transform);
				// url can differ from match after the prefix case is fixed, while content keeps
				// the exact text.
				linkSpecs.add(new LinkSpec(url, match, m.start(), m.end(), option));
			}
		}
	}
	
	private static void collectGroups(List<LinkSpec> linkSpecs,
			CharSequence content, 	MatchFilter matchFilter,
			TextTransform transform, int option)
	{
		Pattern pattern = PhonePatterns.getExtraPattern();
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			int matcherCount = matcher.groupCount();
			for (int i = 1; i < matcherCount; i++) {
				// A group that took no part in the match reports -1 for both offsets, and the
				// digit-count filter rejects that empty span.
				int start = matcher.start(i);
				int end = matcher.end(i);
				if (matchFilter == null || matchFilter.accept(content, start, end)) {
					String match = matcher.group(i);
					String url = match;
					if (transform != null) {
						// The transform receives the whole matcher but only this group's text.
						url = transform.transform(matcher, match);
					}
					linkSpecs.add(new LinkSpec(url, match, matcher.start(i),
							matcher.end(i), option));
				}
			}
		}
	}
	
	private static void removeOverlaps(List<LinkSpec> linkSpecs)
	{
		// Sorting puts each span before any span that starts later, so each element only needs to
		// be compared with its next neighbour.
		Collections.sort(linkSpecs);
		int count = linkSpecs.size();
		for (int i = 0; i < count - 1; i++) {
			LinkSpec a = linkSpecs.get(i);
			LinkSpec b = linkSpecs.get(i + 1);
			int remove = -1;
			
			// b overlaps a when b starts inside a.
			if (a.start <= b.start && b.start < a.end) {
				int aLength = a.end - a.start;
				int bLength = b.end - b.start;
				// A b nested in a, or a shorter b, is dropped, and a shorter a is dropped instead.
				// Equal lengths where b runs past a keep both, for example (0,4) and (2,6).
				if (b.end <= a.end && bLength <= aLength) {
					remove = i + 1;
				} else if (aLength > bLength) {
					remove = i + 1;
				} else if (aLength < bLength) {
					remove = i;
				}
				
				// Stepping the index back compares the survivor with its new neighbour. For
				// example, with (0,10), (2,5) and (4,8), both later spans are removed against
				// (0,10).
				if (remove != -1) {
					linkSpecs.remove(remove);
					i--;
					count--;
				}
			}
		}
	}
}
