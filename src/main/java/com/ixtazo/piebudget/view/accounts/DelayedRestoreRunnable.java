/*
 * Reopens the detail pane after the envelopes screen is recreated: it scrolls the transactions
 * list to its current item, reports the title, then slides.
 */
package com.ixtazo.piebudget.view.accounts;

class DelayedRestoreRunnable implements Runnable {
    final EnvelopesFragment fragment;

    DelayedRestoreRunnable(EnvelopesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.transactionsFragment.scrollToCurrent();
        fragment.listener.onDetailOpened(fragment.title);
        fragment.threePaneLayout.slideToDetail();
    }
}
