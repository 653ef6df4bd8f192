package com.ixtazo.piebudget.view.accounts;

class RefreshRunnable2 implements Runnable {
    final TransactionsListFragment owner;

    RefreshRunnable2(final TransactionsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reads currentPosition when the runnable runs, not when it is constructed.
        owner.openTransactionAt(owner.currentPosition);
    }
}
