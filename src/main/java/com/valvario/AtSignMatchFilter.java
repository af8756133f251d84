/*
 * Rejects a matched span directly preceded by '@'; a span starting at index 0 always passes.
 */
package com.valvario;

final class AtSignMatchFilter implements Linkifier.MatchFilter
{
	@Override
	public final boolean accept(CharSequence s, int start, int end)
	{
		if (start == 0) {
			return true;
		} else {
			return s.charAt(start - 1) != '@';
		}
	}
}
