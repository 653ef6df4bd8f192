/*
 * A click handler bound to one PaymentsFragment; it reaches that fragment's fabMenu field and
 * showPaymentDialog method directly.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

/**
 * Add-payment button on the payments screen: collapses the button menu, then opens the payment
 * dialog.
 */
class PaymentsPaymentAddClickListener implements View.OnClickListener {

    final PaymentsFragment fragment;

    PaymentsPaymentAddClickListener(PaymentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Collapsing first closes the menu before the dialog opens over the screen.
        fragment.fabMenu.collapse();
        fragment.showPaymentDialog();
    }
}
