/*
 * Handles a tap on a detail action by collapsing the accounts fragment's action menu, then opening
 * its add income dialog.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

class DetailActionClickListener implements View.OnClickListener {
    final AccountsFragment fragment;

    DetailActionClickListener(AccountsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.actionMenu.collapse();
        fragment.showAddIncomeDialog();
    }
}
