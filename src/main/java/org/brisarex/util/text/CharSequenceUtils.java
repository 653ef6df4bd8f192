package org.brisarex.util.text;

/**
 * {@link
 * CharSequence} search helpers.
 */
public class CharSequenceUtils {

	/**
     * <p>Finds the first index of a CharSequence within another one,
     * starting at the given position.
     * This method uses {@link String#indexOf(String, int)}.</p>
     */
    static int indexOf(CharSequence cs, CharSequence searchChar, int start) {
        // Follows String.indexOf: a negative start acts as 0, and a start past the end returns -1.
        return cs.toString().indexOf(searchChar.toString(), start);
    }

}
