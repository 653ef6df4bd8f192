package com.ixtazo.piebudget.view.accounts;

import android.view.View;

/**
 * Add-income button: collapses the button menu, then opens the income dialog.
 */
class IncomesIncomeAddClickListener implements View.OnClickListener {

    final IncomesFragment incomesFragment;

    IncomesIncomeAddClickListener(IncomesFragment incomesFragment) {
        this.incomesFragment = incomesFragment;
    }

    @Override
    public void onClick(View view) {
        incomesFragment.fabMenu.collapse();
        incomesFragment.showIncomeDialog();
    }
}
