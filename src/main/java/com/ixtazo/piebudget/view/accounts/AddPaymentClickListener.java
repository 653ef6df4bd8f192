package com.ixtazo.piebudget.view.accounts;

import android.view.View;

/**
 * Created with EnvelopesFragment's fields and set on its add-payment floating button in
 * onCreateView.
 */
class AddPaymentClickListener implements View.OnClickListener{
    final EnvelopesFragment fragment;

    AddPaymentClickListener(EnvelopesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Close floating action menu
        fragment.fabMenu.collapse();

        // Show add payment dialog fragment
        fragment.showAddPaymentDialog();
    }
}
