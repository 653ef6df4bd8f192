package com.ixtazo.piebudget.view.accounts;

/**
 * Callbacks for a transaction list: an item selected, given tapFrom, and the add action.
 */
public interface TransactionCallbacks {

    void onItemSelected(String tapFrom);

    void onAddPressed();
}
