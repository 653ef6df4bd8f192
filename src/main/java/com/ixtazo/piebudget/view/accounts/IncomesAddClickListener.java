/*
 * Opens the transaction editor through newInitialIncomeInstance with flags (true, false) when the
 * add button on the income setup screen is tapped. The editor is shown through that fragment's
 * fragment manager.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

class IncomesAddClickListener implements View.OnClickListener {

    final SetupIncomesFragment fragment;

    IncomesAddClickListener(SetupIncomesFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EditTransactionFragment dialogFragment = EditTransactionFragment.newInitialIncomeInstance(true, false);
        dialogFragment.show(fragment.getFragmentManager(), "dialog");
    }
}
