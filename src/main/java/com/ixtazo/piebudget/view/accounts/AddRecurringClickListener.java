/*
 * Handles a tap on the add button of the recurring payments list by showing a new recurring
 * payment editing dialog through the fragment's fragment manager.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

class AddRecurringClickListener implements View.OnClickListener {
    final SetupRecurringPaymentsFragment fragment;

    AddRecurringClickListener(SetupRecurringPaymentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EditTransactionFragment dialog = EditTransactionFragment.newRecurringPaymentInstance(true);
        dialog.show(fragment.getFragmentManager(), "dialog");
    }
}
