package org.brisarex.util.text;

import java.util.regex.Pattern;

/**
 * {@link
 * String} utility class.
 */

public class StringUtils {

	/**
	 * Counts how many times the substring appears in the larger String.
	 * 
	 * <p>
	 * A <code>null</code> or empty ("") String input returns
	 * <code>0</code>.
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.countMatches(null, *)       = 0
	 * StringUtils.countMatches("", *)         = 0
	 * StringUtils.countMatches("abba", null)  = 0
	 * StringUtils.countMatches("abba", "")    = 0
	 * StringUtils.countMatches("abba", "a")   = 2
	 * StringUtils.countMatches("abba", "ab")  = 1
	 * StringUtils.countMatches("abba", "xxx") = 0
	 * </pre>
	 * 
	 * @param str
	 *            the CharSequence to check, may be null
	 * @param sub
	 *            the substring to count, may be null
	 * @return the number of occurrences, 0 if either CharSequence is
	 *         <code>null</code>
	 */
	public static int countMatches(CharSequence str, CharSequence sub) {
		// An empty sub must return here, because it matches at every index and idx would never
		// advance.
		if (isEmpty(str) || isEmpty(sub)) {
			return 0;
		}
		int count = 0;
		int idx = 0;
		while ((idx = CharSequenceUtils.indexOf(str, sub, idx)) != -1) {
			count++;
			// Skipping the whole match counts only non-overlapping matches: "aa" in "aaaa" gives
			// 2, not 3.
			idx += sub.length();
		}
		return count;
	}

	/**
	 * <p>Checks if a CharSequence is empty ("") or null.</p>
	 * 
	 * <pre>
	 * StringUtils.isEmpty(null)      = true
	 * StringUtils.isEmpty("")        = true
	 * StringUtils.isEmpty(" ")       = false
	 * StringUtils.isEmpty("bob")     = false
	 * StringUtils.isEmpty("  bob  ") = false
	 * </pre>
	 *
	 * @param cs  the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is empty or null
	 */
	public static boolean isEmpty(final CharSequence cs) {
	    return cs == null || cs.length() == 0;
	}
	
    private static final Pattern WHITESPACE = Pattern.compile("(?: |\\u00A0|\\s|[\\s&&[^ ]])\\s*");

    
}
