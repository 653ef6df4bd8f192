/*
 * Opens the transaction editor through newInitialIncomeInstance when the add button on the
 * recurring income setup screen is tapped. It passes the flags (false, true), the reverse of the
 * plain income screen's call.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

class RecurringIncomesAddClickListener implements View.OnClickListener {

    final SetupRecurringIncomesFragment fragment;

    RecurringIncomesAddClickListener(SetupRecurringIncomesFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EditTransactionFragment dialogFragment = EditTransactionFragment.newInitialIncomeInstance(false, true);
        dialogFragment.show(fragment.getFragmentManager(), "dialog");
    }
}
