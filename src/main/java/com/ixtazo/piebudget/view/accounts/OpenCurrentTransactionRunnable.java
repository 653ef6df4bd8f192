/*
 * A Runnable that asks its TransactionsListFragment to open the transaction at the fragment's
 * current position.
 */
package com.ixtazo.piebudget.view.accounts;

class OpenCurrentTransactionRunnable implements Runnable {
    final TransactionsListFragment owner;

    OpenCurrentTransactionRunnable(final TransactionsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reads currentPosition when the runnable runs, not when it is constructed.
        owner.openTransactionAt(owner.currentPosition);
    }
}
