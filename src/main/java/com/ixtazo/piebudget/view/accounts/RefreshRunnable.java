package com.ixtazo.piebudget.view.accounts;

/**
 * Refreshes the middle pane's data, then the left pane with the current title, then the three-pane
 * layout.
 */
class RefreshRunnable implements Runnable {

    final AccountsFragment refresher;

    RefreshRunnable(AccountsFragment refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        refresher.middleFragment.reload();
        refresher.leftFragment.update(refresher.title);
        refresher.threePaneLayout.refresh();
    }
}
