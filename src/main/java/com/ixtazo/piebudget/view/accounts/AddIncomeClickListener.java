package com.ixtazo.piebudget.view.accounts;

import android.view.View;

/**
 * Created with EnvelopesFragment's fields and set on its add-income floating button in
 * onCreateView.
 */
class AddIncomeClickListener implements View.OnClickListener{
    final EnvelopesFragment fragment;

    AddIncomeClickListener(EnvelopesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Close floating action menu
        fragment.fabMenu.collapse();

        // Show add income dialog fragment
        fragment.showAddIncomeDialog();
    }
}
