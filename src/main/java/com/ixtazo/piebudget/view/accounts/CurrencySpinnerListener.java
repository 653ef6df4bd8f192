/*
 * Applies a currency picked in the envelope dialog: stores the code, updates the budget hint, then
 * looks up the savings envelope again and refreshes the check boxes.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;
import android.widget.AdapterView;

import com.ixtazo.piebudget.R;

class CurrencySpinnerListener implements AdapterView.OnItemSelectedListener {

    final EditEnvelopeDialogFragment dialog;

    CurrencySpinnerListener(EditEnvelopeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String[] currencies = dialog.getResources().getStringArray(R.array.currency_values);
        dialog.currency = currencies[position];

        dialog.budgetEditText.setHint(dialog.getString(R.string.text_hint_budget) + " ("+ dialog.currency + ")");
        // Savings state is cleared before findSavingsEnvelope so that a result from the previous
        // currency cannot carry over. updateCheckBoxes runs last so it sees the new lookup.
        dialog.hasSavingsEnvelope = false;
        dialog.savingsEnvelopeId = null;
        dialog.findSavingsEnvelope();
        dialog.updateCheckBoxes();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
