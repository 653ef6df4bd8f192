package com.ixtazo.piebudget.view.accounts;

import android.view.View;

/**
 * Add-payment button: collapses the button menu, then opens the recurring-payment dialog.
 */
class IncomesPaymentAddClickListener implements View.OnClickListener {

    final IncomesFragment incomesFragment;

    IncomesPaymentAddClickListener(IncomesFragment incomesFragment) {
        this.incomesFragment = incomesFragment;
    }

    @Override
    public void onClick(View view) {
        incomesFragment.fabMenu.collapse();
        incomesFragment.showPaymentDialog();
    }
}
