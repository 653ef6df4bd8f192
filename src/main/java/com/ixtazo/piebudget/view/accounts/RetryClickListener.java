/*
 * On click, collapses the owning fragment's floating action menu and then asks that fragment to
 * show its payment dialog.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final PaymentsFragment owner;

    RetryClickListener(PaymentsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.fabMenu.collapse();
        owner.showPaymentDialog();
    }
}
