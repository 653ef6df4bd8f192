/*
 * Reformats an amount field as the user types, reading '.' as the decimal point and ',' as
 * grouping, and rewriting the text with grouping and at most two decimals. afterTextChanged keeps
 * two fields between edits: mDecimalDigits (0 or 1) records whether a decimal part is open, and
 * mLastValid holds the text to put back when an edit adds a dot that does not fit.
 */
package com.ixtazo.piebudget.helper;

import android.text.Editable;
import android.text.TextWatcher;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.brisarex.util.text.StringUtils;

public class AmountTextWatcher implements TextWatcher {
    private boolean mUpdating = false;
    private int mDecimalDigits = 0;
    private String mLastValid = "";

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        // Spaces anywhere are removed, and doubled commas collapse on the next line, before any
        // count or parse.
        String str = s.toString().trim().replaceAll(" ", "");

        str = str.replaceAll(",,", ",");

        // s.replace below fires afterTextChanged again; mUpdating stops that nested call from
        // reformatting. A field the user empties starts over with no decimal part.
        if (StringUtils.isEmpty(str) || mUpdating) {
            if (!mUpdating) {
                mDecimalDigits = 0;
                mLastValid = "";
            }
            return;
        }

        mUpdating = true;

        // Cleaned input, remembered as the last valid text while a decimal part is being typed
        String text = str;

        int count = StringUtils.countMatches(str, ".");

        // The branch is chosen by comparing the count of dots with mDecimalDigits: equal means an
        // edit to reformat, e.g. "1234" with 0 becomes "1,234".
        if (count == mDecimalDigits) {
            str = str.replaceAll(",", "");

            boolean floating = str.contains(".");
            boolean floatingEnd = (str.indexOf(".") == (str.length() - 1));

            if (floating) {
                // A trailing dot while a decimal part is open, e.g. "1,234." after deleting the 5
                // of "1,234.5", is dropped and the decimal part closes.
                if (floatingEnd) {
                    str = str.replace(".", "");
                    mDecimalDigits = 0;
                } else {
                    double decimals = Double.parseDouble(str.substring(str.indexOf(".") + 1));

                    // A zero fraction such as "1,234.0" is kept as typed, because the "##" pattern
                    // omits trailing fraction zeros and would turn it into "1,234".
                    if (decimals == 0) {
                        mDecimalDigits = 1;

                        mLastValid = text;

                        mUpdating = false;

                        return;
                    }
                }
            }

            try {
                double value = Double.parseDouble(str);

                if ((value % 100) == 0) {
                    mDecimalDigits = 0;
                }

                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
                // Uses Locale.US symbols in every locale, because the checks above read '.' as the
                // decimal point and ',' as grouping. Extra high-order integer digits beyond 13 are
                // dropped, e.g. 1234567.891 becomes "1,234,567.89".
                DecimalFormat formatter = new DecimalFormat("###,###.##", symbols);

                formatter.setMaximumIntegerDigits(13);
                formatter.setMaximumFractionDigits(2);

                str = formatter.format(value);

                s.replace(0, s.length(), str);

                mLastValid = str;
            } catch (NumberFormatException e) {
                // Text that still fails to parse clears both the field and the state.
                mLastValid = "";
                mDecimalDigits = 0;

                s.clear();
            }
        } else if (count == 1) {
            // One dot while no decimal part is open is accepted as typed if it is last, as in
            // "1,234.", or has exactly two digits after it, as in a pasted "12.34". Anywhere else
            // the edit is undone.
            if (str.indexOf(".") == (str.length() - 1)) {
                mDecimalDigits = 1;
                mLastValid = text;
            } else if (str.indexOf(".") == (str.length() - 3)) {
                mDecimalDigits = 1;
                mLastValid = text;
            } else {
                s.replace(0, s.length(), mLastValid);
            }
        } else {
            // Two or more dots, or a lost dot while a decimal part is open, restore mLastValid,
            // e.g. deleting the dot of "1,234.5" gives "1,2345" and puts back "1,234.5".
            s.replace(0, s.length(), mLastValid);
        }

        mUpdating = false;
    }
}
