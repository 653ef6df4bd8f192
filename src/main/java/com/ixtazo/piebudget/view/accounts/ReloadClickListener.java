package com.ixtazo.piebudget.view.accounts;

import android.view.View;

/**
 * Menu click listener triggering a reload.
 *
 * @see TransactionsListFragment
 */
class ReloadClickListener implements View.OnClickListener {

    final TransactionsListFragment owner;

    /**
     * Constructor, saves a reference to the caller fragment.
     *
     * @param owner the caller fragment
     */
    ReloadClickListener(final TransactionsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Calls the fab menu's collapse() before the add-income dialog opens. This order is the same in every
        // fab menu listener.
        owner.fabMenu.collapse();
        owner.showAddIncomeDialog();
    }
}
