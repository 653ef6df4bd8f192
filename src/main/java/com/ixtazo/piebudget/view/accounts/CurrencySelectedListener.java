/*
 * Stores the currency code picked on the transaction screen and updates the amount hint. Outside
 * fragmentType 3 it also discards every association row and reloads the lists.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;
import android.widget.AdapterView;

import com.ixtazo.piebudget.R;

class CurrencySelectedListener implements AdapterView.OnItemSelectedListener {

    final EditTransactionFragment fragment;

    CurrencySelectedListener(EditTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
        final String balance = fragment.getString(R.string.text_hint_balance);
        String[] currencies = fragment.getResources().getStringArray(R.array.currency_values);
        // The spinner position indexes R.array.currency_values, so the spinner's entries must be
        // in the same order as that array.
        String currency = currencies[i];
        if (!fragment.currency.equals(currency)) {
            fragment.currency = currency;

            fragment.amountEditText.setHint(balance + " (" + fragment.currency + ")");

            if (fragment.fragmentType != 3) {
                // Layouts, association lists and adapter lists are cleared together because the
                // panel callbacks index them by the same row number. Restarting loaders 8 and 9,
                // with the fragment as callbacks, then rebuilds them.
                fragment.firstLayout.clearRows();
                fragment.secondLayout.clearRows();
                fragment.firstAssociations.clear();
                fragment.secondAssociations.clear();
                fragment.firstAdapters.clear();
                fragment.secondAdapters.clear();

                fragment.getLoaderManager().restartLoader(8, null, fragment);
                fragment.getLoaderManager().restartLoader(9, null, fragment);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
