package com.ixtazo.piebudget.view.accounts;

import android.view.View;

/**
 * Click listener of the action menu showing the add payment dialog.
 *
 * @see AccountsFragment
 */
class ActionClickListener implements View.OnClickListener {

    final AccountsFragment owner;

    /**
     * Constructor saves a reference to the caller fragment.
     *
     * @param owner the caller fragment
     */
    ActionClickListener(final AccountsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Calls the action menu's collapse() before showing the add payment dialog, the same order as the
        // other menu listeners.
        owner.actionMenu.collapse();
        owner.showAddPaymentDialog();
    }
}
