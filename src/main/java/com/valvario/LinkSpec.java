/*
 * Immutable record of one found link: its URL, the exact matched text, the start and end offsets
 * from the matcher, and the option bit of the scan that found it.
 */
package com.valvario;

public class LinkSpec implements Comparable
{
	public final String url;
	public final String content;
	public final int start;
	public final int end;
	public final int option;
	
	@Override
	public int compareTo(Object obj) {
		return compareOffsets((LinkSpec) obj);
	}
	
	public LinkSpec(String url, String content, int start, int end, int option) {
		this.url = url;
		this.content = content;
		this.start = start;
		this.end = end;
		this.option = option;
	}
	
	/**
	 * Orders by start ascending and then by end descending, so at an equal start the longer span
	 * comes first: (3,10) sorts before (3,7).
	 */
	public int compareOffsets(LinkSpec other)
	{
		if (start < other.start) {
			return -1;
		} else if (start > other.start) {
			return 1;
		} else if (end < other.end) {
			return 1;
		} else if (end > other.end) {
			return -1;
		}
		return 0;
	}
	
	@Override
	public String toString() {
		return "LinkSpec{" + "content='" + content + '\'' + 
				", option=" + option + 
				'}';
	}
}
