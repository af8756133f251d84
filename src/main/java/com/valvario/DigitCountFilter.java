package com.valvario;

/*
 *  Ignore character spans with fewer than five digits
 */

final class DigitCountFilter implements Linkifier.MatchFilter
{
	@Override
	public final boolean accept(CharSequence s, int start, int end)
	{
		// Stops at the fifth digit. Other characters are skipped, so "12-345" is accepted.
		int count = 0;
		while (start < end) {
			if (Character.isDigit(s.charAt(start))) {
				count++;
				if (count >= 5) {
					return true;
				}
			}
			start++;
		}
		return false;
	}
}
