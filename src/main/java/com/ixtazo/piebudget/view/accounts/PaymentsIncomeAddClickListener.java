package com.ixtazo.piebudget.view.accounts;

import android.view.View;

/**
 * Add-income button on the payments screen: collapses the button menu, then opens the income
 * dialog.
 */
class PaymentsIncomeAddClickListener implements View.OnClickListener {

    final PaymentsFragment fragment;

    PaymentsIncomeAddClickListener(PaymentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.fabMenu.collapse();
        fragment.showIncomeDialog();
    }
}
