/*
 * Scrolls AccountsFragment's middle list to its current item, reports the title to its listener,
 * then slides the three-pane layout to the detail pane.
 */
package com.ixtazo.piebudget.view.accounts;

class RefreshRunnable implements Runnable {

    final AccountsFragment refresher;

    RefreshRunnable(AccountsFragment refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        refresher.middleFragment.scrollToCurrent();
        refresher.listener.onDetailOpened(refresher.title);
        refresher.threePaneLayout.slideToDetail();
    }
}
