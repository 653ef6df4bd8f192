/*
 * On click, collapses the owning fragment's action menu first and then asks that fragment to show
 * its add-account dialog.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

class DialogCloseClickListener implements View.OnClickListener {

    final AccountsFragment owner;

    DialogCloseClickListener(AccountsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.actionMenu.collapse();
        owner.showAddAccountDialog();
    }
}
