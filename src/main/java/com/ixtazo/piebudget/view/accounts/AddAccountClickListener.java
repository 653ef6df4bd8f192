/*
 * Opens a blank EditAccountDialogFragment, created with no arguments, through the owning
 * fragment's fragment manager under the tag dialog whenever the add button is clicked.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

class AddAccountClickListener implements View.OnClickListener {

    final AccountsListFragment owner;

    AddAccountClickListener(AccountsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EditAccountDialogFragment fragment = EditAccountDialogFragment.newInstance();
        fragment.show(this.owner.getFragmentManager(), "dialog");
    }
}
