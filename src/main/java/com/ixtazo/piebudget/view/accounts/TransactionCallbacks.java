package com.ixtazo.piebudget.view.accounts;

/**
 * Callbacks for a detail pane: opened, given its title, and closed.
 */
public interface TransactionCallbacks {

    void onDetailOpened(String tapFrom);

    void onDetailClosed();
}
