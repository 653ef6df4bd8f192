/*
 * When the amount field loses focus, parses its text and copies the value into the first
 * association row of each panel on EditTransactionFragment. A row is filled only while it still
 * holds 0.0, so amounts the user has already split by hand are kept.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

import com.ixtazo.piebudget.model.TransactionAssociation;

class AmountFocusListener implements View.OnFocusChangeListener {

    final EditTransactionFragment fragment;

    AmountFocusListener(EditTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Commas are removed before parsing, but the emptiness check below looks at the raw
            // text. A field of only commas passes that check, then fails to parse and gives 0.0.
            String amountString = fragment.amountEditText.getText().toString().replaceAll(",", "");
            // An empty field, or a lone point or minus sign, counts as 0.0. Commas are stripped
            // first, so "2,000" becomes 2000.0.
            double amount = 0.0;
            if (!fragment.amountEditText.getText().toString().isEmpty()) {
                try {
                    amount = Double.parseDouble(amountString);
                } catch (NumberFormatException e) {
                    amount = 0.0;
                }
            }
            // Both the association model and the row shown in the layout are updated, so the two
            // stay in step.
            if (fragment.firstAssociations.size() > 0) {
                TransactionAssociation p = fragment.firstAssociations.get(0);
                double pAmount = p.getAmount();
                if (pAmount == 0.0) {
                    p.setAmount(amount);
                    fragment.firstLayout.setAmount(0, amount);
                }
            }
            if (fragment.secondAssociations.size() > 0) {
                TransactionAssociation p = fragment.secondAssociations.get(0);
                double pAmount = p.getAmount();
                if (pAmount == 0.0) {
                    p.setAmount(amount);
                    fragment.secondLayout.setAmount(0, amount);
                }
            }
        }
    }
}
